SELECT value FROM _properties WHERE `key` = ?;
