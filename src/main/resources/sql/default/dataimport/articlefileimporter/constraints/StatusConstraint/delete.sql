DELETE FROM articles_import_raw WHERE status_raw IS NOT NULL AND status_raw NOT IN ('0', '1', '2', '3', '4', '5', '6')
