/*
 * Keeps string values under string keys in a database table, opening a fresh connection from the
 * injected DataSource per call and fetching SQL text from SQLProvider by the resource names in the
 * constants. The two-argument get is the single lookup path: hasKey and the defaulting get both
 * call it and turn its NoResultException into false or the fallback. set calls hasKey first to
 * choose between update and insert. An SQLException sends an error mail and is rethrown as
 * OperationFailedException.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.exceptions.NoResultException;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;

public class PropertiesDao implements IPropertiesDao {
	/**
	 * These are resource names passed to SQLProvider.getSql, not SQL text; the statements they
	 * resolve to must match the placeholder orders bound below.
	 */
	public static final String SQL_UPDATE_MAPPING = "dao/properties/update_mapping";
	public static final String SQL_INSERT_MAPPING = "dao/properties/insert_mapping";
	public static final String SQL_SELECT_MAPPING = "dao/properties/select_mapping";
	public static final String SQL_REMOVE_MAPPING = "dao/properties/remove_mapping";
	
	
	@Inject
	public PropertiesDao(DataSource dataSource, SQLProvider sqlProvider) {
		this.dataSource = dataSource;
		this.sqlProvider = sqlProvider;
	}
	

	private DataSource dataSource;
	private SQLProvider sqlProvider;
	
	
	/**
	 * Only an absent row yields false; an OperationFailedException from get still propagates.
	 */
	@Override
	public boolean hasKey(String key) throws OperationFailedException {
		try {
			// Just try to load entry
			this.get(key);
			return true;
		} catch (NoResultException ex) {
			return false;
		}
	}

	@Override
	public String get(String key) throws NoResultException, OperationFailedException {
		try (Connection conn = this.dataSource.getConnection()) {
			
			PreparedStatement ps = conn.prepareStatement(this.sqlProvider.getSql(SQL_SELECT_MAPPING));
			ps.setString(1, key);
			ResultSet result = ps.executeQuery();
			
			// Only the first matching row is read, and its column must be named value; a stored
			// NULL comes back as null rather than as NoResultException, so hasKey still reports
			// true for it.
			if (!result.next()) {
				throw new NoResultException("No mapping with key " + key);
			} else {
				return result.getString(result.findColumn("value"));
			}
			
		} catch (SQLException e) {
			MailSender.sendErrorMail("PropertiesDao.getValue() failed " + e.toString());
			throw new OperationFailedException("PropertiesDao.getValue() failed", e);
		}
	}

	@Override
	public String get(String key, String defaultValue) throws OperationFailedException {
		try {
			return this.get(key);
		} catch (NoResultException e) {
			// Default value, function succeeded anyway
			return defaultValue;
		}
	}

	@Override
	public void set(String key, String value) throws OperationFailedException {
		try (Connection conn = this.dataSource.getConnection()) {
			PreparedStatement ps;
			if (this.hasKey(key)) {
				// Update mapping
				String sql = this.sqlProvider.getSql(SQL_UPDATE_MAPPING);
				ps = conn.prepareStatement(sql);
				// Update binds value first and key second, while insert binds key first, so each
				// SQL resource must order its placeholders to match.
				ps.setString(1, value);
				ps.setString(2, key);
			} else {
				// Insert mapping
				String sql = this.sqlProvider.getSql(SQL_INSERT_MAPPING);
				ps = conn.prepareStatement(sql);
				ps.setString(1, key);
				ps.setString(2, value);
			}
			ps.execute();
		} catch (SQLException e) {
			MailSender.sendErrorMail("PropertiesDao.set() failed " + e.toString());
			throw new OperationFailedException("PropertiesDao.set() failed", e);
		}
	}

	@Override
	public void removeMapping(String key) throws OperationFailedException {
		try (Connection conn = this.dataSource.getConnection()) {
			PreparedStatement ps = conn.prepareStatement(this.sqlProvider.getSql(SQL_REMOVE_MAPPING));
			ps.setString(1, key);
			// The affected-row count is not read, so the caller is not told whether the key was
			// present.
			ps.execute();
		} catch (SQLException e) {
			MailSender.sendErrorMail("PropertiesDao.removeMapping() with key '" + key + "' failed " + e.toString());
			throw new OperationFailedException("PropertiesDao.removeMapping() with key '" + key + "' failed", e);
		}
	}
}
