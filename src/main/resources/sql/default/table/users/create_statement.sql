CREATE TABLE IF NOT EXISTS users (
    _id INT AUTO_INCREMENT PRIMARY KEY,
    kundennummer VARCHAR(64),
    email VARCHAR(255) NOT NULL UNIQUE,
    passwd_hash VARCHAR(255),
    passwd_salt VARCHAR(255)
);
