UPDATE _properties SET value = ? WHERE `key` = ?;
