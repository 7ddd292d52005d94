DELETE FROM articles_import_raw WHERE rubrik IS NULL
