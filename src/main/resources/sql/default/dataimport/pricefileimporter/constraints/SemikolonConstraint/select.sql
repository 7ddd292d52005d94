SELECT line AS "lines", artikelnummer AS value FROM prices_import_raw WHERE anzahlsemi > 12
