SELECT GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", kundennummer_raw AS value FROM customers_import_raw WHERE kundennummer_raw IS NOT NULL GROUP BY kundennummer_raw HAVING COUNT(*) > 1
