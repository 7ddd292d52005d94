MERGE INTO articles_serien (artikelnummer, serie) KEY (artikelnummer, serie) VALUES (?, ?);
