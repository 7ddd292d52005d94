SELECT * FROM customers WHERE kundennummer = ?;
