DELETE FROM %1$s WHERE NOT (%2$s REGEXP '^-?[0-9]*[.,]?[0-9]+$')%3$s
