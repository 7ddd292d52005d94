DROP TABLE IF EXISTS openpositions_import_raw
