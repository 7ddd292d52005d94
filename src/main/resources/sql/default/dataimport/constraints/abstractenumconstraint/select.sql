SELECT %1$s AS value, GROUP_CONCAT(line ORDER BY line SEPARATOR ',') AS "lines" FROM %2$s WHERE %3$s NOT IN (%4$s)%5$s GROUP BY %1$s
