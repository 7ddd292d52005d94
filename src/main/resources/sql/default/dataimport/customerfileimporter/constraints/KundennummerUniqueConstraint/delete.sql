DELETE FROM customers_import_raw WHERE kundennummer_raw IS NOT NULL AND id NOT IN (SELECT id FROM (SELECT MAX(id) AS id FROM customers_import_raw GROUP BY kundennummer_raw) newest)
