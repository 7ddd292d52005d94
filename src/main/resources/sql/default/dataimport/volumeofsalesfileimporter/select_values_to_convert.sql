SELECT id, vertreter, kundennummer, periode, umsatz, produktgruppe, gebaeckgruppe, jahr, monat, artikelnummer FROM volumeofsales_import_raw
