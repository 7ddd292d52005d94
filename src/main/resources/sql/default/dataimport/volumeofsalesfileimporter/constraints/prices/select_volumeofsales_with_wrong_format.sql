SELECT line, umsatz AS value, 'Umsatz' AS "column" FROM volumeofsales_import_raw WHERE umsatz IS NOT NULL AND NOT (umsatz REGEXP '^-?[0-9]*[.]?[0-9]+$')
