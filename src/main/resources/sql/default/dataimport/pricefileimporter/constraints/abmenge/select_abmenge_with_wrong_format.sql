SELECT line, 'Preis2 ab Menge' AS "column" FROM prices_import_raw WHERE (preis2_abmenge_raw IS NOT NULL AND NOT (preis2_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$'))
UNION ALL
SELECT line, 'Preis3 ab Menge' AS "column" FROM prices_import_raw WHERE (preis3_abmenge_raw IS NOT NULL AND NOT (preis3_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$'))
UNION ALL
SELECT line, 'Preis4 ab Menge' AS "column" FROM prices_import_raw WHERE (preis4_abmenge_raw IS NOT NULL AND NOT (preis4_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$'))
