package belsaro.database.dao;

import belsaro.TestDatabase;
import org.junit.jupiter.api.Tag;

/** The DAO tests on MariaDB. */
@Tag("mysql")
class DaoMysqlTest extends DaoTest
{
    @Override
    String database()
    {
        return TestDatabase.MYSQL;
    }
}
