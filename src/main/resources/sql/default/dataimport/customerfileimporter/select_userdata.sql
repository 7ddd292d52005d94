SELECT kundennummer_raw AS kundennummer, benutzername_raw AS username, passwort_raw AS password FROM customers_import_raw ORDER BY id
