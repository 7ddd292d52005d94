SELECT COUNT(*) AS count FROM import_messages WHERE source_file = ? AND pool_id = ?
