DROP TABLE IF EXISTS volumeofsales_import_raw;
CREATE TABLE volumeofsales_import_raw (
    id INT AUTO_INCREMENT PRIMARY KEY,
    anzahlsemi INT,
    vertreter VARCHAR(100),
    kundennummer VARCHAR(100),
    periode VARCHAR(100),
    umsatz VARCHAR(100),
    produktgruppe VARCHAR(100),
    gebaeckgruppe VARCHAR(100),
    jahr VARCHAR(100),
    monat VARCHAR(100),
    artikelnummer VARCHAR(100),
    line INT
);
DROP TABLE IF EXISTS volumeofsales_import_converted;
CREATE TABLE volumeofsales_import_converted (
    id INT PRIMARY KEY,
    vertreter VARCHAR(100),
    kundennummer VARCHAR(100),
    periode INT,
    umsatz DECIMAL(19,6),
    produktgruppe VARCHAR(100),
    gebaeckgruppe VARCHAR(100),
    jahr INT,
    monat INT,
    artikelnummer VARCHAR(100)
);
