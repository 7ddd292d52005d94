INSERT INTO _properties (`key`, value) VALUES (?, ?);
