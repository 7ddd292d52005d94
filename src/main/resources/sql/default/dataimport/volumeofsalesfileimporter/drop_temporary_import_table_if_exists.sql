DROP TABLE IF EXISTS volumeofsales_import_raw;
DROP TABLE IF EXISTS volumeofsales_import_converted;
