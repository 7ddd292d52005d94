/*
 * Reports and removes imported rows that share an Artikelnummer. Both methods run the same
 * provider-supplied duplicate query, which yields one row per duplicated number with its
 * concatenated "lines" and "ids". validateConstraint turns each such row into one error.
 * deleteRowsViolatingThisConstraint pairs those lines and ids, picks row ids according to the
 * import policy, and deletes them in a single batch.
 */
package belsaro.dataimport.importer.articlefileimporter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractImportValidationConstraint;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.LineIdPair;
import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.utils.ArrayUtils;

class UniqueArtikelnummerConstraint extends AbstractImportValidationConstraint {

	/**
	 * Shared by every error this constraint emits, so all duplicate messages carry the same
	 * source.
	 */
	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "uniquearticleconstraint");

	/**
	 * These are lookup keys handed to SQLProvider.getSql, not SQL text, so the real queries live
	 * wherever the provider resolves them.
	 */
	private static final String SQL_SELECT_DUPLICATE_ARTIKELNUMMERN = "dataimport/articlefileimporter/constraints/artikelnummern/select_rows_with_duplicate_artikelnummer";
	private static final String SQL_DELETE_ROW_WITH_ID = "dataimport/articlefileimporter/constraints/artikelnummern/delete_row_with_id";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
		List<ImportMessage> messages = new ArrayList<>();

		// One builder is reused for all result rows and cleared with setLength(0) before each
		// message to avoid a new allocation per row.
		StringBuilder msgBuilder = new StringBuilder(256);
		// Prepared outside the try and then listed as a resource, so the statement is closed
		// together with the result set when the loop ends or throws.
		PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_DUPLICATE_ARTIKELNUMMERN));

		try (PreparedStatement selectStatement = preparedStatement; ResultSet resultSet = selectStatement.executeQuery()) {
			while (resultSet.next()) {
				String artikelnummer = resultSet.getString("artikelnummer");
				// The concatenated line list is passed unchanged to ImportError, so one error
				// points at every input line carrying this number.
				String lines = resultSet.getString("lines");

				msgBuilder.setLength(0);
				msgBuilder.append("Artikelnummer '").append(artikelnummer).append("' ist nicht eindeutig.");

				messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines));
			}
		}

		return messages;
	}

	/**
	 * Returns the summed per-statement counts reported by the batch delete, computed only after
	 * all duplicate groups have been read and their ids collected.
	 */
	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter
			.ImportPolicy importPolicy) throws SQLException {
		PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_DUPLICATE_ARTIKELNUMMERN));
		List<Integer> idsToDelete = new ArrayList<>();
		try (PreparedStatement selectStatement = preparedStatement; ResultSet resultSet = selectStatement.executeQuery()) {

			while (resultSet.next()) {
				String ids = resultSet.getString("ids");
				String lines = resultSet.getString("lines");
				// Turns the parallel concatenated lines and ids of one group into LineIdPair
				// objects; the policy cases below rely purely on the order of this list.
				List<LineIdPair> pairList = generateSortedLineIdPairsFromGroupConcatResults(lines, ids, true);

				// Example group with pairs [a, b, c]: NO_DUPLICATES deletes a, b and c;
				// USE_FIRST_DUPLICATE deletes b and c, keeping a; USE_LAST_DUPLICATE deletes b
				// then a, keeping c. Policies not listed here add no ids.
				switch (importPolicy) {
					case SKIP_MALFORMED_ELEMENTS_NO_DUPLICATES:
						for (LineIdPair pair : pairList) {
							idsToDelete.add(pair.getId());
						}
						break;

					case SKIP_MALFORMED_ELEMENTS_USE_FIRST_DUPLICATE:
						for (int i = 1; i < pairList.size(); i++) {
							idsToDelete.add(pairList.get(i).getId());
						}
						break;

					case SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE:
						// Starts one before the end so the final pair survives; the backwards walk
						// only changes the order ids are queued, not which rows are deleted.
						for (int i = pairList.size() - 2; i >= 0; i--) {
							idsToDelete.add(pairList.get(i).getId());
						}
						break;

				}
			}
		}

		// The delete runs after the select's statement and result set are closed, so rows are not
		// removed while the duplicate query is still being read.
		preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_ROW_WITH_ID));
		try (PreparedStatement deleteStatement = preparedStatement) {
			for (Integer id : idsToDelete) {
				deleteStatement.setInt(1, id);
				deleteStatement.addBatch();
			}

			// Each queued id is one batched delete; an empty id list still executes the batch,
			// just with no statements.
			int[] affectedRows = deleteStatement.executeBatch();

			return ArrayUtils.intArraySum(affectedRows);
		}
	}
}
