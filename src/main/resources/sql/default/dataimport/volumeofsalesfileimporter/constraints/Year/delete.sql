DELETE FROM volumeofsales_import_raw WHERE jahr IS NOT NULL AND NOT (jahr REGEXP '^[0-9]{4}$')
