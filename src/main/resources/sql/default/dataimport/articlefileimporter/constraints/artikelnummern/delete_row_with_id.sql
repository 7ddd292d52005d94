DELETE FROM articles_import_raw WHERE id = ?
