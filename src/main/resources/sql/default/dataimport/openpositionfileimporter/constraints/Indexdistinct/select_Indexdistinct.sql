SELECT COUNT(*) AS anzahl, kundennummer_raw AS kundennummer, laufnummer_raw AS laufnummer FROM openpositions_import_raw GROUP BY kundennummer_raw,
    laufnummer_raw HAVING COUNT(*) > 1
