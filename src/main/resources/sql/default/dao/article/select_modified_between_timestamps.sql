SELECT * FROM articles WHERE last_modified BETWEEN ? AND ? ORDER BY artikelnummer;
