REPLACE INTO notdelivered (kundennummer, laufnummer, belegnummer, belegdatum, artikelnummer, artikelbezeichnung1,
    bestellmenge, offene_menge, liefertermin, belegart)
VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);
