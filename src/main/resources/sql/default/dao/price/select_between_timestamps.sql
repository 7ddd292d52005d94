SELECT id, preislistenkennzeichen, artikelnummer, kundennummer, preisgruppe, waehrungskennzeichen, preis1, preis2, preis3, preis4,
    preis2_abmenge, preis3_abmenge, preis4_abmenge, geaendert, kennzeichen, zusatz
FROM prices WHERE geaendert BETWEEN ? AND ? ORDER BY artikelnummer, kundennummer;
