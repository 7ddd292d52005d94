/*
 * Moves sales-volume records between the volumeofsales table and VolumeOfSales objects. A private
 * mapper turns the current result-set row into an object through VolumeOfSales.Builder, and both
 * loadAll and the date-range query loop over their results with it. save writes the same nine
 * fields back through a parameterized insert. Each method opens and closes its own connection from
 * the injected DataSource, taking SQL text from SQLProvider by resource name, except loadAll. SQL
 * failures are wrapped in OperationFailedException.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.VolumeOfSales;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;

public class VolumeOfSalesDao implements IVolumeOfSalesDao {
	/**
	 * These are resource names for SQLProvider; the three selects take one or two timestamp
	 * parameters, chosen in loadVolumeOfSalesInDateRange.
	 */
	private static final String SQL_INSERT = "dao/volumeofsales/insert";
	public static final String SQL_SELECT_AFTER_TIMESTAMP = "dao/volumeofsales/select_modified_after_timestamp";
	public static final String SQL_SELECT_BETWEEN_TIMESTAMPS = "dao/volumeofsales/select_modified_between_timestamps";
	public static final String SQL_SELECT_BEFORE_TIMESTAMP = "dao/volumeofsales/select_modified_before_timestamp";
	

	@Inject
	public VolumeOfSalesDao(DataSource dataSource, SQLProvider sqlProvider) {
		this.dataSource = dataSource;
		this.sqlProvider = sqlProvider;
	}


	// Fields
	private DataSource dataSource;
	private SQLProvider sqlProvider;


	/**
	 * Extracts and returns an VolumeOfSales object from the currently selected row of the specified result set
	 * @param rs An result set
	 * @return Returns an volume of sales object generated from the result set
	 * @throws SQLException Throws if data could not be read from the result set
	 */
	private VolumeOfSales extractVolumeOfSalesFromSelectedResultSetRow(ResultSet rs) throws SQLException {
		// Columns are read by name, so their order in the SELECT does not matter; for a SQL NULL,
		// getInt yields 0 for periode, jahr and monat, while getBigDecimal and getString yield
		// null.
		String vertreter = rs.getString("vertreter");
		String kundennummer = rs.getString("kundennummer");
		int periode = rs.getInt("periode");
		BigDecimal umsatz = rs.getBigDecimal("umsatz");
		String produktgruppe = rs.getString("produktgruppe");
		String gebaeckgruppe = rs.getString("gebaeckgruppe");
		int jahr = rs.getInt("jahr");
		int monat = rs.getInt("monat");
		String artikelnummer = rs.getString("artikelnummer");


		return new VolumeOfSales.Builder()
				.setVertreter(vertreter)
				.setKundennummer(kundennummer)
				.setPeriode(periode)
				.setUmsatz(umsatz)
				.setProduktgruppe(produktgruppe)
				.setGebaeckgruppe(gebaeckgruppe)
				.setJahr(jahr)
				.setMonat(monat)
				.setArtikelnummer(artikelnummer)
				.build();
	}


	@Override
	public List<VolumeOfSales> loadAll() throws OperationFailedException {
		try (Connection conn = this.dataSource.getConnection()) {
			// Loads every row with no filter or limit; an empty table gives an empty list.
			String sql = "SELECT * FROM volumeofsales;";
			PreparedStatement preparedStatement = conn.prepareStatement(sql);

			ResultSet resultSet = preparedStatement.executeQuery();

			List<VolumeOfSales> volumeOfSales = new ArrayList<>();
			while (resultSet.next()) {
				VolumeOfSales object = this.extractVolumeOfSalesFromSelectedResultSetRow(resultSet);
				volumeOfSales.add(object);
			}

			resultSet.close();

			return volumeOfSales;
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
	}


	/**
	 * A null argument fails with NullPointerException at the first getter, after the connection is
	 * opened; that is not an SQLException, so it passes the catch, and try-with-resources still
	 * closes the connection.
	 */
	@Override
	public void save(@NotNull VolumeOfSales volumeOfSales) throws OperationFailedException {
		// Save volume of sales into database
		try (Connection conn = this.dataSource.getConnection()) {

			// Insert the volume of sales
			PreparedStatement preparedStatement = conn.prepareStatement(this.sqlProvider.getSql(SQL_INSERT));

			// index++ binds parameters 1 to 9 in this sequence, so the insert SQL must list its
			// placeholders as vertreter, kundennummer, periode, umsatz, produktgruppe,
			// gebaeckgruppe, jahr, monat, artikelnummer.
			int index = 1;
			preparedStatement.setString(index++, volumeOfSales.getVertreter());
			preparedStatement.setString(index++, volumeOfSales.getKundennummer());
			preparedStatement.setInt(index++, volumeOfSales.getPeriode());
			preparedStatement.setBigDecimal(index++, volumeOfSales.getUmsatz());
			preparedStatement.setString(index++, volumeOfSales.getProduktgruppe());
			preparedStatement.setString(index++, volumeOfSales.getGebaeckgruppe());
			preparedStatement.setInt(index++, volumeOfSales.getJahr());
			preparedStatement.setInt(index++, volumeOfSales.getMonat());
			preparedStatement.setString(index++, volumeOfSales.getArtikelnummer());

			preparedStatement.executeUpdate();
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
	}
	
	
	@Override
	public List<VolumeOfSales> loadVolumeOfSalesInDateRange(Date start, Date end) throws OperationFailedException, IllegalArgumentException {
		try (Connection conn = this.dataSource.getConnection()) {
			PreparedStatement ps;
			// The query depends on which bounds are present. Both bounds give the between query,
			// with start as parameter 1 and end as parameter 2. Only start gives the after query,
			// and only end gives the before query. Each Date becomes a Timestamp from its
			// millisecond value.
			if (start != null && end != null) {
				// Both times specified
				String SQL = this.sqlProvider.getSql(SQL_SELECT_BETWEEN_TIMESTAMPS);
				ps = conn.prepareStatement(SQL);
				ps.setTimestamp(1, new Timestamp(start.getTime()));
				ps.setTimestamp(2, new Timestamp(end.getTime()));
			} else if (start != null){
				// Only an early limit specified
				String SQL = this.sqlProvider.getSql(SQL_SELECT_AFTER_TIMESTAMP);
				ps = conn.prepareStatement(SQL);
				ps.setTimestamp(1, new Timestamp(start.getTime()));
			} else if (end != null) {
				// Only a late limit specified
				String SQL = this.sqlProvider.getSql(SQL_SELECT_BEFORE_TIMESTAMP);
				ps = conn.prepareStatement(SQL);
				ps.setTimestamp(1, new Timestamp(end.getTime()));
			} else {
				// Neither start nor end date specified --> Illegal Argument!
				throw new IllegalArgumentException("Either start or end has to be != null");
			}
			
			// With both bounds null, the IllegalArgumentException escapes the SQLException catch.
			// The connection is obtained first, so a DataSource failure surfaces as
			// OperationFailedException even then.
			ResultSet rs = ps.executeQuery();

			List<VolumeOfSales> result = new ArrayList<>();
			while (rs.next()) {
				VolumeOfSales object = this.extractVolumeOfSalesFromSelectedResultSetRow(rs);
				// Add volume of sales to list
				result.add(object);
			}
			// Return the list of found volumes of sales
			return result;
		} catch (SQLException e) {
			throw new OperationFailedException("Could not load volume of sales in date range", e);
		}
	}
	
}
