SELECT DISTINCT source_file FROM import_messages WHERE pool_id = ? AND source_file IS NOT NULL
