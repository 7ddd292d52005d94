SELECT 'Kennzeichen Topseller' AS "column", GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", kennzeichenTopseller_raw AS value FROM articles_import_raw WHERE (kennzeichenTopseller_raw IS NOT NULL AND kennzeichenTopseller_raw NOT IN ('0',
    '1')) GROUP BY kennzeichenTopseller_raw
UNION ALL
SELECT 'Kennzeichen Sonderangebot' AS "column", GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", kennzeichenSonderangebot_raw AS value FROM articles_import_raw WHERE (kennzeichenSonderangebot_raw IS NOT NULL AND kennzeichenSonderangebot_raw NOT IN ('0',
    '1')) GROUP BY kennzeichenSonderangebot_raw
UNION ALL
SELECT 'Kennzeichen Neuheit' AS "column", GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", kennzeichenNeuheit_raw AS value FROM articles_import_raw WHERE (kennzeichenNeuheit_raw IS NOT NULL AND kennzeichenNeuheit_raw NOT IN ('0',
    '1')) GROUP BY kennzeichenNeuheit_raw
UNION ALL
SELECT 'Stückliste Ja/Nein' AS "column", GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", stuecklisteJaNein_raw AS value FROM articles_import_raw WHERE (stuecklisteJaNein_raw IS NOT NULL AND stuecklisteJaNein_raw NOT IN ('0',
    '1')) GROUP BY stuecklisteJaNein_raw
UNION ALL
SELECT 'Farbartikel Ja/Nein' AS "column", GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", farbartikelJaNein_raw AS value FROM articles_import_raw WHERE (farbartikelJaNein_raw IS NOT NULL AND farbartikelJaNein_raw NOT IN ('0',
    '1')) GROUP BY farbartikelJaNein_raw
