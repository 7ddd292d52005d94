SELECT complete_sync_required FROM devicestatus WHERE device_id = ?;
