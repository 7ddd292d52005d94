DELETE FROM articles_import_raw WHERE artikelnummer IS NULL
