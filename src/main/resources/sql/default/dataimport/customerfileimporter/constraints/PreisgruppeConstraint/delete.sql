DELETE FROM customers_import_raw WHERE preisgruppe_raw IS NOT NULL AND NOT (preisgruppe_raw REGEXP '^[+]?0*[0-9]{1,2}$')
