DROP TABLE IF EXISTS articles_import_serien;
CREATE TABLE articles_import_serien (
    artikelnummer VARCHAR(100),
    serie VARCHAR(255)
);
DROP TABLE IF EXISTS articles_import_stuecklistennummern;
CREATE TABLE articles_import_stuecklistennummern (
    id INT,
    artikelnummer VARCHAR(100),
    stuecklistennummer INT
);
