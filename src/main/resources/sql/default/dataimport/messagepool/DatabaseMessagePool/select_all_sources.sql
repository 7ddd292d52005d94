SELECT DISTINCT component_name, subcomponent_name FROM import_messages WHERE pool_id = ?
