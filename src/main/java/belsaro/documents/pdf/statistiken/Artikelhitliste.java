/*
 * Builds the data for a PDF report of the best-selling articles. onCreateModel asks
 * getArticleHitlist for at most 100 rows. That method runs one grouped SQL query over the
 * positions table through the injected DataSource, then fills in every row's description with a
 * single batch call to the article DAO. The base class renders the model into the output file
 * using the given template path.
 */
package belsaro.documents.pdf.statistiken;

import com.google.inject.Inject;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import belsaro.database.dao.IArticleDao;
import belsaro.documents.pdf.HtmlTemplatedPdfDocument;
import belsaro.exceptions.OperationFailedException;

public class Artikelhitliste extends HtmlTemplatedPdfDocument {

    private DataSource dataSource;
    private IArticleDao articleDao;

    @Inject
    public Artikelhitliste(File outputFile, DataSource dataSource, IArticleDao articleDao) {
        super("templates/pdf/Artikelhitliste.ftl", outputFile);
        this.dataSource = dataSource;
        this.articleDao = articleDao;
    }

    @Override
    protected Map<String, Object> onCreateModel() {
        Map<String, Object> model = new HashMap<>();

        model.put("created_timestamp", new Date());
        // The template reads the rows under the key "entries". With 100, the query returns at most
        // 100 groups, and fewer if there are fewer groups.
        model.put("entries", getArticleHitlist(100));

        return model;
    }

    private List<Entry> getArticleHitlist(int numberOfItems) {
        try (Connection conn = dataSource.getConnection()) {
            // Rows are grouped by article number and unit price together, so an article sold at
            // two prices appears as two rows. Quantities are converted to whole numbers before summing
            // (DECIMAL, as MySQL converts to no INT).
            String query = "SELECT artikelnummer, SUM(CONVERT(menge, DECIMAL(10,0))), einzelpreis FROM positions GROUP BY artikelnummer, einzelpreis ORDER BY SUM(CONVERT(menge, DECIMAL(10,0))) DESC "
                    + String.format("LIMIT %s", numberOfItems);

            // Columns are read by position: 1 is the article number, 2 the summed quantity as an
            // int, and 3 the unit price kept as text.
            ResultSet resultSet = conn.prepareStatement(query).executeQuery();
            List<Entry> result = new ArrayList<>();
            while (resultSet.next()) {
                String artikelnummer = resultSet.getString(1);
                int menge = resultSet.getInt(2);
                String einzelpreis = resultSet.getString(3);
                result.add(new Entry(artikelnummer, menge, einzelpreis));
            }

            // load all the required descriptions at once
            List<String> artikelnummern = new ArrayList<>(result.size());
            for (Entry entry : result) {
                artikelnummern.add(entry.getArtikelnummer());
            }
            // A single DAO call covers every article number in the list. An article number absent
            // from the returned map leaves that entry's description null.
            Map<String, String> descriptions = articleDao.loadDescriptions(artikelnummern);

            // set the descriptions
            for (Entry entry : result) {
                entry.setBezeichnung(descriptions.get(entry.getArtikelnummer()));
            }

            return result;

        } catch (SQLException | OperationFailedException exception) {
            // A failed load aborts the report instead of producing an empty one.
            throw new RuntimeException("Article hitlist could not be loaded", exception);
        }
    }

    /**
     * One row of the hitlist. bestellt holds the summed quantity and vk the unit price as text.
     * bezeichnung is filled in after construction, once the batch lookup has run.
     */
    public static class Entry {

        private String artikelnummer;
        private String bezeichnung;
        private int bestellt;
        private String vk;

        public Entry(String artikelnummer, int bestellt, String vk) {
            this.artikelnummer = artikelnummer;
            this.bestellt = bestellt;
            this.vk = vk;
        }

        public String getArtikelnummer() {
            return artikelnummer;
        }

        public String getBezeichnung() {
            return bezeichnung;
        }

        public int getBestellt() {
            return bestellt;
        }

        public String getVk() {
            return vk;
        }

        public void setBezeichnung(String bezeichnung) {
            this.bezeichnung = bezeichnung;
        }
    }
}
