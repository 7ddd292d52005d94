DELETE FROM import_messages WHERE pool_id = ?
