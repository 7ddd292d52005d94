SELECT preislistenkennzeichen, artikelnummer, GROUP_CONCAT(line ORDER BY id SEPARATOR ',') AS "lines", GROUP_CONCAT(id ORDER BY id SEPARATOR ',') AS ids FROM prices_import_raw GROUP BY preislistenkennzeichen,
    artikelnummer HAVING COUNT(*) > 1
