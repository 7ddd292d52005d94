UPDATE customers_import_raw SET benutzername_raw = NULL, passwort_raw = NULL WHERE (benutzername_raw IS NULL AND passwort_raw IS NOT NULL) OR (benutzername_raw IS NOT NULL AND passwort_raw IS NULL)
