/*
 * Manages the prices table and publishes its table and column names as public constants. The table
 * is built only by create, because updateTo ignores every version number.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

/**
 * Die Tabelle enthält die Preise.
 */
public class TablePrices extends AbstractTable {

    /**
     * NAME is public, so other code can refer to the table name without an instance.
     */
    public static final String NAME = "prices";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PREISLISTENKENNZEICHEN = "preislistenkennzeichen";
    public static final String COLUMN_ARTIKELNUMMER = "artikelnummer";
    public static final String COLUMN_KUNDENNUMMER = "kundennummer";
    public static final String COLUMN_PREISGRUPPE = "preisgruppe";
    public static final String COLUMN_WAEHRUNGSKENNZEICHEN = "waehrungskennzeichen";
    /**
     * There are four price columns, but only preis2 to preis4 have a matching abmenge column.
     */
    public static final String COLUMN_PREIS_1 = "preis1";
    public static final String COLUMN_PREIS_2 = "preis2";
    public static final String COLUMN_PREIS_3 = "preis3";
    public static final String COLUMN_PREIS_4 = "preis4";
    public static final String COLUMN_PREIS_2_ABMENGE = "preis2_abmenge";
    public static final String COLUMN_PREIS_3_ABMENGE = "preis3_abmenge";
    public static final String COLUMN_PREIS_4_ABMENGE = "preis4_abmenge";
    public static final String COLUMN_GEAENDERT = "geaendert";
    public static final String COLUMN_KENNZEICHEN = "kennzeichen";
    public static final String COLUMN_ZUSATZ = "zusatz";

    @Inject
    public TablePrices(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/prices/create_statement"));
    }

    /**
     * No version step touches this table, so a database whose schema predates it never gains it
     * through updateTo.
     */
    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
    }
}
