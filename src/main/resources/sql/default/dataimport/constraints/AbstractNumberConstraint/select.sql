SELECT GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines", %1$s AS value FROM %2$s WHERE NOT (%3$s REGEXP '^-?[0-9]*[.,]?[0-9]+$')%4$s GROUP BY %1$s
