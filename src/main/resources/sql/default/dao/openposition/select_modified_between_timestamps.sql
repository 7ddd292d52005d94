SELECT * FROM openpositions WHERE last_modified BETWEEN ? AND ? ORDER BY kundennummer, laufnummer;
