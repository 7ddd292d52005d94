SELECT GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines" FROM articles_import_raw WHERE artikelnummer IS NULL HAVING COUNT(*) > 0
