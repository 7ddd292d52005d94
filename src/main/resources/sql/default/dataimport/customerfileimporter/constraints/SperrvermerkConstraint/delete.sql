DELETE FROM customers_import_raw WHERE sperrvermerk_bonitaet_raw IS NOT NULL AND NOT (sperrvermerk_bonitaet_raw REGEXP '^[+]?0*[0-2]$')
