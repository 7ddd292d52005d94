SELECT COUNT(*) AS count FROM import_messages WHERE pool_id = ?
