DELETE FROM prices_import_raw WHERE anzahlsemi > 12
