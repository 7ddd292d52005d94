SELECT * FROM articles ORDER BY artikelnummer;
