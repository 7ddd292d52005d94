/*
 * Defines one import validation rule whose checking and cleanup are both expressed as named SQL
 * statements fetched from the SQLProvider. validateConstraint runs the select and turns each
 * returned row into an ImportError carrying that row's lines column, while
 * deleteRowsViolatingThisConstraint runs the matching delete and reports how many rows it removed.
 * Both work on the caller's connection and neither commits nor closes it, so transaction scope
 * belongs to the caller.
 */
package belsaro.dataimport.importer.articlefileimporter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;

public class ArtikelnummerNotEmptyConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articlefileimport", "artikelnummernotempty");

    /**
     * These are lookup keys, not SQL text: getSql resolves them to the statements that get
     * prepared, and the select must return a column named lines.
     */
    public static final String SQL_SELECT = "dataimport/articlefileimporter/constraints/ArtikelnummerNotEmptyConstraint/select";
    public static final String SQL_DELETE = "dataimport/articlefileimporter/constraints/ArtikelnummerNotEmptyConstraint/delete";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {
        List<ImportMessage> messages = new ArrayList<>();
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT));
             ResultSet rs = st.executeQuery()) {
            while(rs.next()) {
                String lines = rs.getString("lines");
                ImportError error = new ImportError(MESSAGE_SOURCE, "Artikelnummer ist leer", lines);
                messages.add(error);
            }
        }
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sql, AbstractImporter.ImportPolicy importPolicy) throws SQLException  {
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_DELETE))) {
            return st.executeUpdate();
        }
    }
}
