SELECT line AS "lines", kundennummer_raw AS value FROM openpositions_import_raw WHERE anzahlsemi > 8
