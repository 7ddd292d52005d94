UPDATE devicestatus SET complete_sync_required = ?;
