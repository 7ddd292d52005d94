/*
 * Implements the import validation constraint contract as a no-op for coordinates: validation
 * reports nothing and the cleanup step runs no statement, so calls never change the staged
 * customer data.
 */
package belsaro.dataimport.importer.customerfileimporter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.messages.ImportMessage;

class KoordinatenConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source
			.getInstance("customerfileimport", "koordinatenconstraint");

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		// Returns the shared immutable empty list, so a caller that tries to add messages to it
		// gets an exception.
		return Collections.emptyList();
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		// Zero is reported because no statement is executed.
		return 0;
	}

}
