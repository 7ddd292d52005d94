DELETE FROM prices_import_raw WHERE (preis2_abmenge_raw IS NOT NULL AND NOT (preis2_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$'))
    OR (preis3_abmenge_raw IS NOT NULL AND NOT (preis3_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$'))
    OR (preis4_abmenge_raw IS NOT NULL AND NOT (preis4_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$'))
