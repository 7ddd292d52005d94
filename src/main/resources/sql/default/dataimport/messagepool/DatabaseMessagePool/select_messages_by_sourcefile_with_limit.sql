SELECT component_name, subcomponent_name, message, type, message_lines AS "lines" FROM import_messages WHERE source_file = ? AND pool_id = ? ORDER BY id LIMIT ?
