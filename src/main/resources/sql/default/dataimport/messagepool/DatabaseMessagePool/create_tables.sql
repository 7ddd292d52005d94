CREATE TABLE IF NOT EXISTS import_message_pools (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS import_message_sources (
    component_name VARCHAR(255) NOT NULL,
    subcomponent_name VARCHAR(255),
    UNIQUE (component_name, subcomponent_name)
);
CREATE TABLE IF NOT EXISTS import_messages (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    pool_id BIGINT NOT NULL,
    component_name VARCHAR(255) NOT NULL,
    subcomponent_name VARCHAR(255),
    message VARCHAR(4000),
    source_file VARCHAR(1024),
    type VARCHAR(16) NOT NULL,
    message_lines LONGTEXT
);
