CREATE TABLE IF NOT EXISTS ig_preise (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    artikelnummer VARCHAR(64),
    verkaufsart VARCHAR(32),
    verkaufscode VARCHAR(64),
    preis DECIMAL(15,4),
    zeilenrabattZulassen VARCHAR(8)
);
