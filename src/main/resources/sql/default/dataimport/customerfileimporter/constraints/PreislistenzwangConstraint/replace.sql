UPDATE customers_import_raw SET preislistenzwang_raw = '0' WHERE preislistenzwang_raw IS NOT NULL AND NOT (preislistenzwang_raw REGEXP '^[01]$')
