DROP TABLE IF EXISTS igpreise_file_importer_data;
CREATE TABLE igpreise_file_importer_data (
    id INT AUTO_INCREMENT PRIMARY KEY,
    artikelnummer_raw VARCHAR(100),
    verkaufsart_raw VARCHAR(100),
    verkaufscode_raw VARCHAR(100),
    preis_raw VARCHAR(100),
    zeilenrabattZulassen_raw VARCHAR(100),
    line INT,
    preis DECIMAL(19,6)
);
