REPLACE INTO customers (
    kundennummer, kundentyp, kundengruppe, kurzbezeichnung, name1, name2,
    strasse_hausnr, postleitzahl, ort, ansprechpartner, vertreternummer, telefon,
    handy, fax, email, laenderkennzeichen, sprachkennzeichen, preislistenkennzeichen,
    preisgruppe, preislistenzwang, rabatt1, rabatt2, bankname, bankleitzahl_iban,
    kontonummer, einkaufsverband_name, einkaufsverband_nummer, lieferkonditionen, zahlungsart, sperrvermerk_bonitaet,
    sperrgrund, umsatz_gesamt_vorjahr, umsatz_gesamt_aktjahr, umsatz_vorjahr_januar, umsatz_vorjahr_februar, umsatz_vorjahr_maerz,
    umsatz_vorjahr_april, umsatz_vorjahr_mai, umsatz_vorjahr_juni, umsatz_vorjahr_juli, umsatz_vorjahr_august, umsatz_vorjahr_september,
    umsatz_vorjahr_oktober, umsatz_vorjahr_november, umsatz_vorjahr_dezember, umsatz_aktjahr_januar, umsatz_aktjahr_februar, umsatz_aktjahr_maerz,
    umsatz_aktjahr_april, umsatz_aktjahr_mai, umsatz_aktjahr_juni, umsatz_aktjahr_juli, umsatz_aktjahr_august, umsatz_aktjahr_september,
    umsatz_aktjahr_oktober, umsatz_aktjahr_november, umsatz_aktjahr_dezember, offene_posten, offene_posten_faellig, zusatz1,
    zusatz2, koordinaten, kommentare, debitorenpreisgruppe, debitorenrabattgruppe, adresse2,
    vertretername, vertretertelefon, kundennummer1, kundennummer2, kundennummer3, kundennummer4,
    kundennummer5, kundennummer6, kundennummer7, kundennummer8, kundennummer9, kundennummer10,
    kundennummer11, kundennummer12, kundennummer13, kundennummer14, kundennummer15, kundennummer16,
    kundennummer17, kundennummer18, kundennummer19, kundennummer20,
    last_modified
) VALUES (
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
    ?, ?, ?, ?, ?, ?, ?, ?,
    CURRENT_TIMESTAMP
);
