INSERT INTO volumeofsales_import_converted (id, vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr,
    monat, artikelnummer)
SELECT id, vertreter, kundennummer, CASE WHEN periode REGEXP '^[-+]?[0-9]+$' THEN CAST(periode AS SIGNED) ELSE 0 END, CASE WHEN umsatz IS NULL THEN 0 WHEN umsatz REGEXP '^-?[0-9]*[.,]?[0-9]+$' THEN CAST(REPLACE(umsatz,
    ',', '.') AS DECIMAL(19,6)) ELSE 0 END, produktgruppe, gebaeckgruppe, CASE WHEN jahr REGEXP '^[-+]?[0-9]+$' THEN CAST(jahr AS SIGNED) ELSE 0 END,
    CASE WHEN monat REGEXP '^[-+]?[0-9]+$' THEN CAST(monat AS SIGNED) ELSE 0 END, artikelnummer
FROM volumeofsales_import_raw
