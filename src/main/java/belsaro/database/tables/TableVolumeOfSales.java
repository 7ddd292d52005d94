/*
 * Defines the volumeofsales table: the constructor hands the table name, data source and SQL
 * provider to the base class, and both fresh creation and the upgrade to schema version 5 run the
 * same statement, looked up by the key SQL_CREATE_STATEMENT.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

/**
 * Provides the volumeofsales table.
 */
public class TableVolumeOfSales extends AbstractTable {

	private static final String NAME = "volumeofsales";
	
	/**
	 * This is a lookup key passed to getSql, not the SQL text itself.
	 */
	public static final String SQL_CREATE_STATEMENT = "table/volumeofsales/create_statement";
	public static final String COLUMN_VERTRETER = "vertreter";
	public static final String COLUMN_KUNDENNUMMER = "kundennummer";
	public static final String COLUMN_PERIODE = "periode";
	public static final String COLUMN_UMSATZ = "umsatz";
	public static final String COLUMN_PRODUKTGRUPPE = "produktgruppe";
	public static final String COLUMN_GEBAEKGRUPPE = "gebaeckgruppe";
	public static final String COLUMN_JAHR = "jahr";
	public static final String COLUMN_MONAT = "monat";
	public static final String COLUMN_ARTIKELNUMMER = "artikelnummer";
	
	@Inject
	public TableVolumeOfSales(DataSource dataSource, SQLProvider sqlProvider) {
		super(NAME, dataSource, sqlProvider);
	}

	@Override
	public void create() throws SQLException {
		execSql(getSql(SQL_CREATE_STATEMENT));
	}

	
	@Override
	public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
		// the table is created when upgrading to schema version 5
		if (newDatabaseSchemaVersion == 5) {
			// Any other target version does nothing, so the table is only added on the step to
			// version 5, using the same statement as create().
			execSql(getSql(SQL_CREATE_STATEMENT));
		}
	}

}
