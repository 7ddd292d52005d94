SELECT line, laufnummer_raw AS value, 'Laufnummer' AS "column" FROM openpositions_import_raw WHERE laufnummer_raw IS NULL OR NOT (laufnummer_raw REGEXP '^[+]?[0-9]+$')
