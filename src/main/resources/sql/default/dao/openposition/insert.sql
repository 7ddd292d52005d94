REPLACE INTO openpositions (kundennummer, laufnummer, belegnummer, belegdatum, ursprungsbetrag, restbetrag,
    faelligkeitsdatum, zusatz1, last_modified)
VALUES (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP);
