SELECT vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr, monat, artikelnummer
FROM volumeofsales WHERE last_modified BETWEEN ? AND ? ORDER BY kundennummer, periode;
