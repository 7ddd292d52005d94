SELECT line, preis1_raw AS value, 'Preis1' AS "column" FROM prices_import_raw WHERE (preis1_raw IS NOT NULL AND NOT (preis1_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
UNION ALL
SELECT line, preis2_raw AS value, 'Preis2' AS "column" FROM prices_import_raw WHERE (preis2_raw IS NOT NULL AND NOT (preis2_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
UNION ALL
SELECT line, preis3_raw AS value, 'Preis3' AS "column" FROM prices_import_raw WHERE (preis3_raw IS NOT NULL AND NOT (preis3_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
UNION ALL
SELECT line, preis4_raw AS value, 'Preis4' AS "column" FROM prices_import_raw WHERE (preis4_raw IS NOT NULL AND NOT (preis4_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
