DELETE FROM articles WHERE artikelnummer = ?;
DELETE FROM articles_serien WHERE artikelnummer NOT IN (SELECT artikelnummer FROM articles);
DELETE FROM articles_stuecklistennummern WHERE artikelnummer NOT IN (SELECT artikelnummer FROM articles);
