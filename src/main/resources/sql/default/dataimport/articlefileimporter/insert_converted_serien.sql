INSERT INTO articles_import_serien (artikelnummer, serie) VALUES (?, ?)
