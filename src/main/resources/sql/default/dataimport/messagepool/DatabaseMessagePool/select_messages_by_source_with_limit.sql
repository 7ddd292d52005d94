SELECT component_name, subcomponent_name, message, type, message_lines AS "lines" FROM import_messages WHERE component_name = ? AND COALESCE(subcomponent_name,
    '') = COALESCE(?, '') AND pool_id = ? ORDER BY id LIMIT ?
