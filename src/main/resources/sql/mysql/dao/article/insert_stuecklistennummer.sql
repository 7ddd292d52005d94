INSERT IGNORE INTO articles_stuecklistennummern (artikelnummer, stuecklistennummer) VALUES (?, ?);
