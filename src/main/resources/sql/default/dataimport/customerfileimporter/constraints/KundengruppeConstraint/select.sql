SELECT line, kundengruppe_raw AS value FROM customers_import_raw WHERE kundengruppe_raw IS NOT NULL AND NOT (kundengruppe_raw REGEXP '^[-+]?[0-9]+$')
