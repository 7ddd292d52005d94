INSERT INTO customers_import_converted (kundennummer, kundengruppe, sprachkennzeichen, preisgruppe, rabatt1, rabatt2, sperrvermerk_bonitaet,
    umsatz_gesamt_vorjahr, umsatz_gesamt_aktjahr, umsatz_vorjahr_januar, umsatz_vorjahr_februar, umsatz_vorjahr_maerz, umsatz_vorjahr_april,
    umsatz_vorjahr_mai, umsatz_vorjahr_juni, umsatz_vorjahr_juli, umsatz_vorjahr_august, umsatz_vorjahr_september, umsatz_vorjahr_oktober,
    umsatz_vorjahr_november, umsatz_vorjahr_dezember, umsatz_aktjahr_januar, umsatz_aktjahr_februar, umsatz_aktjahr_maerz,
    umsatz_aktjahr_april, umsatz_aktjahr_mai, umsatz_aktjahr_juni, umsatz_aktjahr_juli, umsatz_aktjahr_august, umsatz_aktjahr_september,
    umsatz_aktjahr_oktober, umsatz_aktjahr_november, umsatz_aktjahr_dezember, offene_posten, offene_posten_faellig, preislistenzwang) VALUES (?,
    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
