DROP TABLE IF EXISTS igrabatte_file_importer_data;
CREATE TABLE igrabatte_file_importer_data (
    id INT AUTO_INCREMENT PRIMARY KEY,
    code_raw VARCHAR(100),
    verkaufscode_raw VARCHAR(100),
    zeilenrabatt_raw VARCHAR(100),
    line INT
);
