INSERT INTO volumeofsales_import_raw (anzahlsemi, vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe,
    jahr, monat, artikelnummer, line) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
