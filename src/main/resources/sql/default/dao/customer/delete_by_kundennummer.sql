DELETE FROM customers WHERE kundennummer = ?;
