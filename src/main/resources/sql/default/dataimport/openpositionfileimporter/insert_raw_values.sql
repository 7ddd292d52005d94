INSERT INTO openpositions_import_raw (anzahlsemi, kundennummer_raw, laufnummer_raw, belegnummer_raw, belegdatum_raw, ursprungsbetrag_raw,
    restbetrag_raw, faelligkeitsdatum_raw, zusatz1_raw, line) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
