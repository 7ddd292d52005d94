REPLACE INTO openpositions (kundennummer, laufnummer, belegnummer, belegdatum, ursprungsbetrag, restbetrag, faelligkeitsdatum,
    zusatz1)
SELECT kundennummer_raw, laufnummer, belegnummer_raw, belegdatum, ursprungsbetrag, restbetrag, faelligkeitsdatum, zusatz1_raw
FROM openpositions_import_raw ORDER BY id
