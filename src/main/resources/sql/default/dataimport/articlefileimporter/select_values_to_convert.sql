SELECT id, artikelnummer, preis1_raw, preis2_raw, preis3_raw, preis4_raw, preis1AbMenge_raw, preis2AbMenge_raw, preis3AbMenge_raw,
    preis4AbMenge_raw, aktionspreis_raw, aktionVonDatum_raw, aktionBisDatum_raw, lagerbestand_raw, bestellmenge1_raw, bestellmenge2_raw,
    bestellmenge3_raw, serien_raw, status_raw, verpackungseinheit_raw, kennzeichenTopseller_raw, kennzeichenNeuheit_raw, kennzeichenSonderangebot_raw,
    uvp_raw, umverpackung_raw, stuecklistennummern_raw, stuecklisteJaNein_raw, farbartikelJaNein_raw FROM articles_import_raw ORDER BY id
