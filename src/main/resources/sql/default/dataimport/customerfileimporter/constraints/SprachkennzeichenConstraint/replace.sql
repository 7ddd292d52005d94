UPDATE customers_import_raw SET sprachkennzeichen_raw = NULL WHERE sprachkennzeichen_raw IS NOT NULL AND NOT (sprachkennzeichen_raw REGEXP '^[+]?0*[0-3]$')
