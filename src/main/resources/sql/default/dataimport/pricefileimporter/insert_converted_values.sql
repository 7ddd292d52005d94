UPDATE prices_import_raw SET preisgruppe = ?, preis1 = ?, preis2 = ?, preis3 = ?, preis4 = ?, preis2_abmenge = ?, preis3_abmenge = ?,
    preis4_abmenge = ? WHERE id = ?
