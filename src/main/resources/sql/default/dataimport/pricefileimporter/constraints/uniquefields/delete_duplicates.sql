DELETE FROM prices_import_raw WHERE id = ?
