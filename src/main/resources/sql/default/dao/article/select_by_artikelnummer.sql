SELECT * FROM articles WHERE artikelnummer = ?;
