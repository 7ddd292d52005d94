SELECT kundennummer_raw, kundengruppe_raw, sprachkennzeichen_raw, preisgruppe_raw, rabatt1_raw, rabatt2_raw, sperrvermerk_bonitaet_raw,
    umsatz_gesamt_vorjahr_raw, umsatz_gesamt_aktjahr_raw, umsatz_vorjahr_januar_raw, umsatz_vorjahr_februar_raw, umsatz_vorjahr_maerz_raw,
    umsatz_vorjahr_april_raw, umsatz_vorjahr_mai_raw, umsatz_vorjahr_juni_raw, umsatz_vorjahr_juli_raw, umsatz_vorjahr_august_raw,
    umsatz_vorjahr_september_raw, umsatz_vorjahr_oktober_raw, umsatz_vorjahr_november_raw, umsatz_vorjahr_dezember_raw, umsatz_aktjahr_januar_raw,
    umsatz_aktjahr_februar_raw, umsatz_aktjahr_maerz_raw, umsatz_aktjahr_april_raw, umsatz_aktjahr_mai_raw, umsatz_aktjahr_juni_raw,
    umsatz_aktjahr_juli_raw, umsatz_aktjahr_august_raw, umsatz_aktjahr_september_raw, umsatz_aktjahr_oktober_raw, umsatz_aktjahr_november_raw,
    umsatz_aktjahr_dezember_raw, offene_posten_raw, offene_posten_faellig_raw, preislistenzwang_raw FROM customers_import_raw
