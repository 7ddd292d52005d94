DROP TABLE IF EXISTS prices_import_raw
