-- the id comes first, so the row is rewritten whole under its id
REPLACE INTO ig_rabatte (id, code, verkaufscode, zeilenrabatt) VALUES (?, ?, ?, ?);
