SELECT line AS "lines", artikelnummer AS value FROM volumeofsales_import_raw WHERE anzahlsemi > 9
