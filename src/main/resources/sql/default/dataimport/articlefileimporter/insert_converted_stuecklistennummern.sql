INSERT INTO articles_import_stuecklistennummern (id, artikelnummer, stuecklistennummer) VALUES (?, ?, ?)
