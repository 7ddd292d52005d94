/*
 * Declares a rule checked against a database connection: one method reports violations as import
 * messages, the other deletes the violating rows under a given import policy.
 */
package belsaro.dataimport;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.messages.ImportMessage;

public interface ImportValidationConstraint
{
  List<ImportMessage> validateConstraint(Connection con, SQLProvider sqlProvider) throws SQLException;

  Integer deleteRowsViolatingThisConstraint(Connection con, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException;
}
