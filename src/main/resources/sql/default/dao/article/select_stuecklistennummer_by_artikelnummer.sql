SELECT stuecklistennummer FROM articles_stuecklistennummern WHERE artikelnummer = ?;
