INSERT INTO prices_import_raw (anzahlsemi, preislistenkennzeichen, artikelnummer, kundennummer, preisgruppe_raw, waehrungskennzeichen,
    preis1_raw, preis2_raw, preis3_raw, preis4_raw, preis2_abmenge_raw, preis3_abmenge_raw, preis4_abmenge_raw, geaendert,
    line) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
