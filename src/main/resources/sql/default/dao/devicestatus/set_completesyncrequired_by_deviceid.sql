REPLACE INTO devicestatus (device_id, complete_sync_required) VALUES (?, ?);
