INSERT INTO volumeofsales (vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr, monat, artikelnummer)
SELECT vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr, monat, artikelnummer FROM volumeofsales_import_converted ORDER BY id
