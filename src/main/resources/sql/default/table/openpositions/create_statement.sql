CREATE TABLE IF NOT EXISTS openpositions (
    kundennummer VARCHAR(64) NOT NULL,
    laufnummer BIGINT NOT NULL,
    belegnummer VARCHAR(64),
    belegdatum DATE,
    ursprungsbetrag DECIMAL(15,4),
    restbetrag DECIMAL(15,4),
    faelligkeitsdatum DATE,
    zusatz1 VARCHAR(255),
    last_modified TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (kundennummer, laufnummer)
);
