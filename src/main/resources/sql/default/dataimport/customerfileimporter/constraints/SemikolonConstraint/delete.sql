DELETE FROM customers_import_raw WHERE anzahlsemi > 90
