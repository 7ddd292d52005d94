SELECT * FROM openpositions WHERE last_modified >= ? ORDER BY kundennummer, laufnummer;
