DROP TABLE IF EXISTS articles_import_raw;
DROP TABLE IF EXISTS articles_import_converted;
DROP TABLE IF EXISTS articles_import_serien;
DROP TABLE IF EXISTS articles_import_stuecklistennummern;
