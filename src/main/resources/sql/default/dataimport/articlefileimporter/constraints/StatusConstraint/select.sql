SELECT GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", status_raw AS value FROM articles_import_raw WHERE status_raw IS NOT NULL AND status_raw NOT IN ('0',
    '1', '2', '3', '4', '5', '6') GROUP BY status_raw
