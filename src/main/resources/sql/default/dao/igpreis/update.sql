-- the id comes first, so the row is rewritten whole under its id
REPLACE INTO ig_preise (id, artikelnummer, verkaufsart, verkaufscode, preis, zeilenrabattZulassen) VALUES (?, ?, ?, ?, ?, ?);
