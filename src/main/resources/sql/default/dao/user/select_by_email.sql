SELECT kundennummer, email, passwd_hash, passwd_salt FROM users WHERE email = ?;
