INSERT INTO articles_import_converted (artikelnummer, preis1, preis2, preis3, preis4, preis1AbMenge, preis2AbMenge, preis3AbMenge,
    preis4AbMenge, aktionspreis, aktionVonDatum, aktionBisDatum, lagerbestand, bestellmenge1, bestellmenge2, bestellmenge3,
    status, verpackungseinheit, kennzeichenTopseller, kennzeichenNeuheit, kennzeichenSonderangebot, uvp, umverpackung, stuecklisteJaNein,
    farbartikelJaNein) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
