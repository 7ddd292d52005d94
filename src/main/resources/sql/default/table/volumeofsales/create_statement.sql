CREATE TABLE IF NOT EXISTS volumeofsales (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    vertreter VARCHAR(64),
    kundennummer VARCHAR(64),
    periode INT,
    umsatz DECIMAL(15,4),
    produktgruppe VARCHAR(64),
    gebaeckgruppe VARCHAR(64),
    jahr INT,
    monat INT,
    artikelnummer VARCHAR(64),
    last_modified TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);
