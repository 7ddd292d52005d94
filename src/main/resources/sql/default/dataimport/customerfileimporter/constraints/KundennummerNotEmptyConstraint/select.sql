SELECT line FROM customers_import_raw WHERE kundennummer_raw IS NULL
