SELECT vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr, monat, artikelnummer
FROM volumeofsales WHERE last_modified >= ? ORDER BY kundennummer, periode;
