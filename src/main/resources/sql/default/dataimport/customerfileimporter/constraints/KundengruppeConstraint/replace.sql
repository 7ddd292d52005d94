UPDATE customers_import_raw SET kundengruppe_raw = NULL WHERE kundengruppe_raw IS NOT NULL AND NOT (kundengruppe_raw REGEXP '^[-+]?[0-9]+$')
