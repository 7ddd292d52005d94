DELETE FROM prices_import_raw WHERE (preis1_raw IS NOT NULL AND NOT (preis1_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
    OR (preis2_raw IS NOT NULL AND NOT (preis2_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
    OR (preis3_raw IS NOT NULL AND NOT (preis3_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
    OR (preis4_raw IS NOT NULL AND NOT (preis4_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$'))
