DELETE FROM articles_import_raw WHERE anzahlsemi > 62
