SELECT line AS "lines", artikelnummer AS value FROM articles_import_raw WHERE anzahlsemi > 62
