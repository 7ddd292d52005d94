UPDATE igpreise_file_importer_data SET preis = ? WHERE artikelnummer_raw = ? AND verkaufsart_raw = ? AND verkaufscode_raw = ?
