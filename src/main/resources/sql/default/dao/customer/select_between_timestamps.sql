SELECT * FROM customers WHERE last_modified BETWEEN ? AND ? ORDER BY kundennummer;
