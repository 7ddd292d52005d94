DELETE FROM volumeofsales_import_raw WHERE anzahlsemi > 9
