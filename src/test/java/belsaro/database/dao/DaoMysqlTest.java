package belsaro.database.dao;

import belsaro.TestDatabase;

/** The DAO tests on MariaDB. */
class DaoMysqlTest extends DaoTest
{
    @Override
    String database()
    {
        return TestDatabase.MYSQL;
    }
}
