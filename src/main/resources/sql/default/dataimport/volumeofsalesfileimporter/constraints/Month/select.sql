SELECT line, monat AS value, 'Monat' AS "column" FROM volumeofsales_import_raw WHERE monat IS NOT NULL AND NOT (monat REGEXP '^(0?[1-9]|1[0-2])$')
