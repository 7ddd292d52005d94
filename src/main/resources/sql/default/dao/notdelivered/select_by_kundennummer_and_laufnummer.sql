SELECT * FROM notdelivered WHERE kundennummer = ? AND laufnummer = ?;
