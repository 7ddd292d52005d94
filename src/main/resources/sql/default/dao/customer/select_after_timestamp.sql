SELECT * FROM customers WHERE last_modified >= ? ORDER BY kundennummer;
