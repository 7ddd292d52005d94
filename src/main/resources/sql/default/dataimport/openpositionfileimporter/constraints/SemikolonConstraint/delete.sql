DELETE FROM openpositions_import_raw WHERE anzahlsemi > 8
