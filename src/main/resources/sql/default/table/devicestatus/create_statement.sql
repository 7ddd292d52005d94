CREATE TABLE IF NOT EXISTS devicestatus (
    device_id VARCHAR(64) NOT NULL PRIMARY KEY,
    complete_sync_required BOOLEAN NOT NULL DEFAULT TRUE
);
