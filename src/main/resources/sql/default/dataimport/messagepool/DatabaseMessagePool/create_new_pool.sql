INSERT INTO import_message_pools (created) VALUES (CURRENT_TIMESTAMP)
