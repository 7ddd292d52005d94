DROP TABLE IF EXISTS openpositions_import_raw;
CREATE TABLE openpositions_import_raw (
    id INT AUTO_INCREMENT PRIMARY KEY,
    anzahlsemi INT,
    kundennummer_raw VARCHAR(100),
    laufnummer_raw VARCHAR(100),
    belegnummer_raw VARCHAR(100),
    belegdatum_raw VARCHAR(100),
    ursprungsbetrag_raw VARCHAR(100),
    restbetrag_raw VARCHAR(100),
    faelligkeitsdatum_raw VARCHAR(100),
    zusatz1_raw VARCHAR(100),
    line INT,
    laufnummer BIGINT,
    belegdatum DATE,
    ursprungsbetrag DECIMAL(19,6),
    restbetrag DECIMAL(19,6),
    faelligkeitsdatum DATE
);
