DROP TABLE IF EXISTS customers_import_raw;
DROP TABLE IF EXISTS customers_import_converted;
