CREATE TABLE IF NOT EXISTS notdelivered (
    kundennummer VARCHAR(64) NOT NULL,
    laufnummer BIGINT NOT NULL,
    belegnummer VARCHAR(64),
    belegdatum DATE,
    artikelnummer VARCHAR(64),
    artikelbezeichnung1 VARCHAR(255),
    bestellmenge INT,
    offene_menge INT,
    liefertermin DATE,
    belegart INT,
    PRIMARY KEY (kundennummer, laufnummer)
);
