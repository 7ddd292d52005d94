/*
 * Finds temporary price rows that the select reports as sharing a price list marker and article
 * number, reports each group once, and deletes duplicates according to the import policy. Both
 * methods run the same select, and each result row describes one group, with 'ids' and 'lines' as
 * concatenated lists that the inherited helper pairs up and sorts. Deletion queues one delete per
 * chosen id across all groups and executes them together at the end.
 */
package belsaro.dataimport.importer.pricefileimporter;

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

class UniqueFieldsConstraint extends AbstractImportValidationConstraint {
    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance(
            "priceimport",
            "uniquefieldsconstraint");

    private static final String SQL_SELECT_ROWS_WHICH_VIOLATE_UNIQUE_CONSTRAINT = "dataimport/pricefileimporter/constraints/uniquefields/select_rows_which_violate_unique_constraint";
    private static final String SQL_DELETE_DUPLICATES = "dataimport/pricefileimporter/constraints/uniquefields/delete_duplicates";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
        List<ImportMessage> messages = new ArrayList<>();
        // Created outside the resource list, then aliased as selectStatement so that the try
        // closes it.
        PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_ROWS_WHICH_VIOLATE_UNIQUE_CONSTRAINT));

        StringBuilder msgBuilder = new StringBuilder(256);
        try (PreparedStatement selectStatement = preparedStatement; ResultSet resultSet = selectStatement.executeQuery()) {
            while (resultSet.next()) {
                msgBuilder.setLength(0);
                String preislistenkennzeichen = resultSet.getString("preislistenkennzeichen");
                String artikelnummer = resultSet.getString("artikelnummer");
                String lines = resultSet.getString("lines");
                msgBuilder
                        .append("Die Kombination aus Preislistenkennzeichen '")
                        .append(preislistenkennzeichen)
                        .append("' und Artikelnummer '")
                        .append(artikelnummer)
                        .append("' kommt mehrfach vor.");
                // One error per duplicate group rather than per row; the group's line list becomes
                // the error location.
                messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines));
            }
        }

        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        // Fetch information about rows which violate this constraint
        try (PreparedStatement selectStatement = conn.prepareStatement(
                sqlProvider.getSql(SQL_SELECT_ROWS_WHICH_VIOLATE_UNIQUE_CONSTRAINT));
             ResultSet duplicateResultSet = selectStatement.executeQuery();
             // Prepare delete statement for removing duplicates
             PreparedStatement deleteDuplicateStmt = conn.prepareStatement(
                     sqlProvider.getSql(SQL_DELETE_DUPLICATES))) {

            // Keep track of how many duplicates entries we hit
            int duplicateResults = 0;

            // Assemble duplicates delete statement based on:
            // 1. How many duplicate rows we have
            // 2. What kind of import policy is in effect
            while (duplicateResultSet.next()) {
                duplicateResults++;
                String ids = duplicateResultSet.getString("ids");
                String lines = duplicateResultSet.getString("lines");

                // Pairs each line with its id and returns them sorted; the positions used below
                // refer to this sorted order.
                List<LineIdPair> lineIdPairs = generateSortedLineIdPairsFromGroupConcatResults(lines, ids, true);
                // For a group of three pairs, NO_DUPLICATES queues all three ids, USE_FIRST queues
                // positions 1 and 2 and keeps 0, and USE_LAST queues 1 and 0 and keeps 2. Any
                // other policy queues nothing for the group.
                switch (importPolicy) {
                    case SKIP_MALFORMED_ELEMENTS_NO_DUPLICATES:
                        for (LineIdPair pair : lineIdPairs) {
                            deleteDuplicateStmt.setInt(1, pair.getId());
                            deleteDuplicateStmt.addBatch();
                        }
                        break;
                    case SKIP_MALFORMED_ELEMENTS_USE_FIRST_DUPLICATE:
                        for (int i = 1; i < lineIdPairs.size(); i++) {
                            deleteDuplicateStmt.setInt(1, lineIdPairs.get(i).getId());
                            deleteDuplicateStmt.addBatch();
                        }
                        break;
                    case SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE:
                        for (int i = lineIdPairs.size() - 2; i >= 0; i--) {
                            deleteDuplicateStmt.setInt(1, lineIdPairs.get(i).getId());
                            deleteDuplicateStmt.addBatch();
                        }
                        break;
                }
            }

            // The batch runs only when at least one group was found. The result sums the update
            // counts of the individual deletes, so it counts deleted rows, not groups.
            if (duplicateResults > 0) {
                int[] result = deleteDuplicateStmt.executeBatch();
                // Assemble number of deleted duplicate rows
                int affectedDuplicateRows = ArrayUtils.intArraySum(result);
                return affectedDuplicateRows;
            } else {
                return 0;
            }
        }
    }
}
