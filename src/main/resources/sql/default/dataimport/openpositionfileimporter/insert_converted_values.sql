UPDATE openpositions_import_raw SET laufnummer = ?, belegdatum = ?, ursprungsbetrag = ?, restbetrag = ?, faelligkeitsdatum = ? WHERE kundennummer_raw = ? AND laufnummer_raw = ?
