SELECT serie FROM articles_serien WHERE artikelnummer = ?;
