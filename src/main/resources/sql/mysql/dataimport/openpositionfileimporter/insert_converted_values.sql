UPDATE openpositions_import_raw SET
    laufnummer = CASE WHEN laufnummer_raw REGEXP '^[-+]?[0-9]+$' THEN CAST(laufnummer_raw AS SIGNED) ELSE -1 END,
    belegdatum = CASE WHEN belegdatum_raw REGEXP '^[0-9]{1,2}[.][0-9]{1,2}[.][0-9]{4}' THEN DATE_ADD(DATE_ADD(MAKEDATE(LEFT(SUBSTRING_INDEX(belegdatum_raw,
    '.', -1), 4), 1), INTERVAL SUBSTRING_INDEX(SUBSTRING_INDEX(belegdatum_raw, '.', 2), '.', -1) - 1 MONTH), INTERVAL SUBSTRING_INDEX(belegdatum_raw,
    '.', 1) - 1 DAY) ELSE NULL END,
    ursprungsbetrag = CASE WHEN ursprungsbetrag_raw IS NULL THEN NULL WHEN ursprungsbetrag_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$' THEN CAST(REPLACE(ursprungsbetrag_raw,
    ',', '.') AS DECIMAL(19,6)) ELSE 0 END,
    restbetrag = CASE WHEN restbetrag_raw IS NULL THEN NULL WHEN restbetrag_raw REGEXP '^-?[0-9]*[.,]?[0-9]+$' THEN CAST(REPLACE(restbetrag_raw,
    ',', '.') AS DECIMAL(19,6)) ELSE 0 END,
    faelligkeitsdatum = CASE WHEN faelligkeitsdatum_raw REGEXP '^[0-9]{1,2}[.][0-9]{1,2}[.][0-9]{4}' THEN DATE_ADD(DATE_ADD(MAKEDATE(LEFT(SUBSTRING_INDEX(faelligkeitsdatum_raw,
    '.', -1), 4), 1), INTERVAL SUBSTRING_INDEX(SUBSTRING_INDEX(faelligkeitsdatum_raw, '.', 2), '.', -1) - 1 MONTH), INTERVAL SUBSTRING_INDEX(faelligkeitsdatum_raw,
    '.', 1) - 1 DAY) ELSE NULL END
