INSERT INTO ig_preise (artikelnummer, verkaufsart, verkaufscode, preis, zeilenrabattZulassen)
SELECT artikelnummer_raw, verkaufsart_raw, verkaufscode_raw, preis, zeilenrabattZulassen_raw FROM igpreise_file_importer_data ORDER BY id
