SELECT * FROM articles WHERE last_modified <= ? ORDER BY artikelnummer;
