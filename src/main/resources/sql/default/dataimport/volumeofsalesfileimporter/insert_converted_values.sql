INSERT INTO volumeofsales_import_converted (id, vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr,
    monat, artikelnummer) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
