CREATE TABLE IF NOT EXISTS ig_rabatte (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(64),
    verkaufscode VARCHAR(64),
    zeilenrabatt DECIMAL(9,6)
);
