SELECT id, artikelnummer, verkaufsart, verkaufscode, preis, zeilenrabattZulassen FROM ig_preise;
