SELECT line AS "lines", kundennummer_raw AS value FROM customers_import_raw WHERE anzahlsemi > 90
