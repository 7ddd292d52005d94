INSERT IGNORE INTO import_message_sources (component_name, subcomponent_name) VALUES (?, ?)
