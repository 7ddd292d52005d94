INSERT INTO igrabatte_file_importer_data (code_raw, verkaufscode_raw, zeilenrabatt_raw, line) VALUES (?, ?, ?, ?)
