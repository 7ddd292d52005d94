SELECT * FROM openpositions WHERE kundennummer = ? AND laufnummer = ?;
