INSERT INTO ig_rabatte (code, verkaufscode, zeilenrabatt)
SELECT code_raw, verkaufscode_raw, CAST(REPLACE(zeilenrabatt_raw, ',', '.') AS DECIMAL(19,6)) / 100 FROM igrabatte_file_importer_data ORDER BY id
