CREATE TABLE IF NOT EXISTS prices (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    preislistenkennzeichen VARCHAR(64),
    artikelnummer VARCHAR(64),
    kundennummer VARCHAR(64),
    preisgruppe INT,
    waehrungskennzeichen VARCHAR(16),
    preis1 DECIMAL(15,4) NOT NULL,
    preis2 DECIMAL(15,4),
    preis3 DECIMAL(15,4),
    preis4 DECIMAL(15,4),
    preis2_abmenge INT,
    preis3_abmenge INT,
    preis4_abmenge INT,
    geaendert BIGINT,
    kennzeichen VARCHAR(255),
    zusatz VARCHAR(255)
);
