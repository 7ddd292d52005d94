MERGE INTO articles_stuecklistennummern (artikelnummer, stuecklistennummer) KEY (artikelnummer, stuecklistennummer) VALUES (?, ?);
