INSERT IGNORE INTO articles_serien (artikelnummer, serie) VALUES (?, ?);
