INSERT INTO volumeofsales (vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr, monat, artikelnummer)
VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);
