DELETE FROM articles_serien WHERE artikelnummer IN (SELECT artikelnummer FROM articles_import_converted);
INSERT INTO articles_serien (artikelnummer, serie) SELECT artikelnummer, serie FROM articles_import_serien
