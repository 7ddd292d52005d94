SELECT COUNT(*) AS count FROM import_messages WHERE component_name = ? AND COALESCE(subcomponent_name, '') = COALESCE(?, '') AND pool_id = ?
