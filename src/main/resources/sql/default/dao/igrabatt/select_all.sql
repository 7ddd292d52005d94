SELECT id, code, verkaufscode, zeilenrabatt FROM ig_rabatte;
