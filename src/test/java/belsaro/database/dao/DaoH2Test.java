package belsaro.database.dao;

import belsaro.TestDatabase;

/** The DAO tests on H2. */
class DaoH2Test extends DaoTest
{
    @Override
    String database()
    {
        return TestDatabase.H2;
    }
}
