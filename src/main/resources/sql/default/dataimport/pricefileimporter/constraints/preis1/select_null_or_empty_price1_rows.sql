SELECT line FROM prices_import_raw WHERE preis1_raw IS NULL
