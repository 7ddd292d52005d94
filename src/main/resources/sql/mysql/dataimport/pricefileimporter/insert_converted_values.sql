UPDATE prices_import_raw SET
    preisgruppe = CASE WHEN preisgruppe_raw REGEXP '^[-+]?[0-9]+$' THEN CAST(preisgruppe_raw AS SIGNED) ELSE 0 END,
    preis1 = CASE WHEN preis1_raw IS NULL THEN 0 WHEN preis1_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$' THEN CAST(REPLACE(preis1_raw, ',', '.') AS DECIMAL(19,6)) ELSE 0 END,
    preis2 = CASE WHEN preis2_raw IS NULL THEN 0 WHEN preis2_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$' THEN CAST(REPLACE(preis2_raw, ',', '.') AS DECIMAL(19,6)) ELSE 0 END,
    preis3 = CASE WHEN preis3_raw IS NULL THEN 0 WHEN preis3_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$' THEN CAST(REPLACE(preis3_raw, ',', '.') AS DECIMAL(19,6)) ELSE 0 END,
    preis4 = CASE WHEN preis4_raw IS NULL THEN 0 WHEN preis4_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$' THEN CAST(REPLACE(preis4_raw, ',', '.') AS DECIMAL(19,6)) ELSE 0 END,
    preis2_abmenge = CASE WHEN preis2_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$' THEN CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(preis2_abmenge_raw, ',', 1), '.', 1) AS SIGNED) ELSE 0 END,
    preis3_abmenge = CASE WHEN preis3_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$' THEN CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(preis3_abmenge_raw, ',', 1), '.', 1) AS SIGNED) ELSE 0 END,
    preis4_abmenge = CASE WHEN preis4_abmenge_raw REGEXP '^-?[0-9]+([.,].*)?$' THEN CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(preis4_abmenge_raw, ',', 1), '.', 1) AS SIGNED) ELSE 0 END
