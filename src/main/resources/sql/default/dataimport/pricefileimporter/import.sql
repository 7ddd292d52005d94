INSERT INTO prices (preislistenkennzeichen, artikelnummer, kundennummer, preisgruppe, waehrungskennzeichen, preis1, preis2,
    preis3, preis4, preis2_abmenge, preis3_abmenge, preis4_abmenge, geaendert)
SELECT preislistenkennzeichen, artikelnummer, kundennummer, preisgruppe, waehrungskennzeichen, preis1, preis2, preis3, preis4,
    preis2_abmenge, preis3_abmenge, preis4_abmenge, geaendert
FROM prices_import_raw ORDER BY id
