INSERT INTO igpreise_file_importer_data (artikelnummer_raw, verkaufsart_raw, verkaufscode_raw, preis_raw, zeilenrabattZulassen_raw,
    line) VALUES (?, ?, ?, ?, ?, ?)
