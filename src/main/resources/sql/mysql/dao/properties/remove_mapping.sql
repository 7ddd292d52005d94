DELETE FROM _properties WHERE `key` = ?;
