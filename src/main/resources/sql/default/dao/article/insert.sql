MERGE INTO articles (
    artikelnummer, barcode, bezeichnung1deutsch, bezeichnung2deutsch, preis1, preis2,
    preis3, preis4, preis1AbMenge, preis2AbMenge, preis3AbMenge, preis4AbMenge,
    aktionspreis, aktionVonDatum, aktionBisDatum, lagerbestand, bestelldatum1, bestellmenge1,
    bestelldatum2, bestellmenge2, bestelldatum3, bestellmenge3, rubrik, warengruppe,
    artikelgruppe, status, statustext, ausfuehrung, verpackungseinheit, barcode2,
    aktionspreis2, lagerbestand2, bezeichnung1englisch, bezeichnung2englisch, bezeichnung1franzoesisch, bezeichnung2franzoesisch,
    bezeichnung1niederlaendisch, bezeichnung2niederlaendisch, bezeichnung3, kennzeichenTopseller, kennzeichenSonderangebot, kennzeichenNeuheit,
    uvp, umverpackung, bezeichnung1spanisch, bezeichnung2spanisch, artikelkategorie4, stuecklisteJaNein,
    farbartikelJaNein, gruppenkennzeichen, artikelrabattgruppe, artikelbild, farbnummer, groessennummer,
    matrixkennzeichen, artikelquerverweise, lieferantenartikelnummer, lieferantenname, lieferantennummer, artikelrabattfaehig,
    artikelsortierung,
    last_modified
) KEY (artikelnummer) VALUES (
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
    ?,
    CURRENT_TIMESTAMP
);
