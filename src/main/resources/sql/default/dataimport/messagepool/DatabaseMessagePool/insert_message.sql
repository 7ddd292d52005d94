INSERT INTO import_messages (pool_id, component_name, subcomponent_name, message, source_file, type, message_lines) VALUES (?,
    ?, ?, ?, ?, ?, ?)
