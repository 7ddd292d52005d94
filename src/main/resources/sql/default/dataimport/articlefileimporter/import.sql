REPLACE INTO articles (artikelnummer, barcode, bezeichnung1deutsch, bezeichnung2deutsch, preis1, preis2, preis3, preis4, preis1AbMenge,
    preis2AbMenge, preis3AbMenge, preis4AbMenge, aktionspreis, aktionVonDatum, aktionBisDatum, lagerbestand, bestelldatum1,
    bestellmenge1, bestelldatum2, bestellmenge2, bestelldatum3, bestellmenge3, rubrik, warengruppe, artikelgruppe, status,
    statustext, ausfuehrung, verpackungseinheit, barcode2, aktionspreis2, lagerbestand2, bezeichnung1englisch, bezeichnung2englisch,
    bezeichnung1franzoesisch, bezeichnung2franzoesisch, bezeichnung1niederlaendisch, bezeichnung2niederlaendisch, bezeichnung3,
    kennzeichenTopseller, kennzeichenSonderangebot, kennzeichenNeuheit, uvp, umverpackung, bezeichnung1spanisch, bezeichnung2spanisch,
    artikelkategorie4, stuecklisteJaNein, farbartikelJaNein, gruppenkennzeichen, artikelrabattgruppe, artikelbild, farbnummer,
    groessennummer, matrixkennzeichen, artikelquerverweise, lieferantenartikelnummer, lieferantenname, lieferantennummer,
    artikelrabattfaehig, artikelsortierung)
SELECT r.artikelnummer, r.barcode, r.bezeichnung1deutsch, r.bezeichnung2deutsch, c.preis1, c.preis2, c.preis3, c.preis4, c.preis1AbMenge,
    c.preis2AbMenge, c.preis3AbMenge, c.preis4AbMenge, c.aktionspreis, c.aktionVonDatum, c.aktionBisDatum, c.lagerbestand,
    r.bestelldatum1, c.bestellmenge1, r.bestelldatum2, c.bestellmenge2, r.bestelldatum3, c.bestellmenge3, r.rubrik, r.warengruppe,
    r.artikelgruppe, c.status, r.statustext, r.ausfuehrung, c.verpackungseinheit, r.barcode2, r.aktionspreis2, r.lagerbestand2,
    r.bezeichnung1englisch, r.bezeichnung2englisch, r.bezeichnung1franzoesisch, r.bezeichnung2franzoesisch, r.bezeichnung1niederlaendisch,
    r.bezeichnung2niederlaendisch, r.bezeichnung3, c.kennzeichenTopseller, c.kennzeichenSonderangebot, c.kennzeichenNeuheit,
    c.uvp, c.umverpackung, r.bezeichnung1spanisch, r.bezeichnung2spanisch, r.artikelkategorie4, c.stuecklisteJaNein, c.farbartikelJaNein,
    r.gruppenkennzeichen, r.artikelrabattgruppe, r.artikelbild, r.farbnummer, r.groessennummer, r.matrixkennzeichen, r.artikelquerverweise,
    r.lieferantenartikelnummer, r.lieferantenname, r.lieferantennummer, r.artikelrabattfaehig, r.artikelsortierung
FROM articles_import_raw r JOIN articles_import_converted c ON c.artikelnummer = r.artikelnummer
