SELECT line, periode AS value, 'Periode' AS "column" FROM volumeofsales_import_raw WHERE periode IS NOT NULL AND NOT (periode REGEXP '^[0-9]{1,7}$')
