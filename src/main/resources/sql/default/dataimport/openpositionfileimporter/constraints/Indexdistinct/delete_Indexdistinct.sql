DELETE FROM openpositions_import_raw WHERE id NOT IN (SELECT id FROM (SELECT MAX(id) AS id FROM openpositions_import_raw GROUP BY kundennummer_raw,
    laufnummer_raw) newest)
