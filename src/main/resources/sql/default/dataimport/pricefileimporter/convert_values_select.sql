SELECT id, preisgruppe_raw, preis1_raw, preis2_raw, preis3_raw, preis4_raw, preis2_abmenge_raw, preis3_abmenge_raw, preis4_abmenge_raw FROM prices_import_raw
