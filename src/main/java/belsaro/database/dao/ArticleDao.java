/*
 * Stores and reads articles through JDBC, implementing IArticleDao on top of an injected
 * DataSource and SQLProvider. Most statements come from the SQLProvider by key, while the two
 * description lookups build their IN query in code. Each public method opens a connection with
 * try-with-resources, either directly or through the overload it delegates to, and wraps any
 * SQLException in OperationFailedException, some after first passing a message to
 * MailSender.sendErrorMail. Writes bind the article row with mapArticleToPreparedStatement and
 * then add its serien and stuecklistennummern rows with insertChildRows. Reads map each row with
 * extractArticleFromSelectedResultSetRow, which runs two more queries per row on the same
 * connection to fill both sets.
 */
package belsaro.database.dao;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.Article;
import belsaro.database.data.Customer;
import belsaro.database.exceptions.EntryAlreadyExistsException;
import belsaro.database.exceptions.NoResultException;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;
import belsaro.utils.PreparedStatementUtils;

/**
 * Holds no state besides the two injected collaborators, and every call gets its own connection
 * from dataSource.
 */
public class ArticleDao extends AbstractBaseDao implements IArticleDao {

    /**
     * These are keys, not SQL text: each is resolved to a statement through sqlProvider.getSql at
     * the moment of use.
     */
    private static final String SQL_SELECT_ALL = "dao/article/select_all";
    private static final String SQL_SELECT_BY_ARTIKELNUMMER = "dao/article/select_by_artikelnummer";
    private static final String SQL_SELECT_STUECKLISTENNUMMER_BY_ARTIKELNUMMER = "dao/article/select_stuecklistennummer_by_artikelnummer";
    private static final String SQL_SELECT_SERIE_BY_ARTIKELNUMMER = "dao/article/select_serie_by_artikelnummer";

    /**
     * The statement behind SQL_INSERT must take the 61 parameters bound by
     * mapArticleToPreparedStatement, in that exact order.
     */
    public static final String SQL_INSERT = "dao/article/insert";
    public static final String SQL_DELETE_BY_ARTIKELNUMMER = "dao/article/delete_by_artikelnummer";
    public static final String SQL_INSERT_SERIE = "dao/article/insert_serie";

    private DataSource dataSource;
    private SQLProvider sqlProvider;

    /**
     * Guice supplies both collaborators through this constructor.
     */
    @Inject
    public ArticleDao(DataSource dataSource, SQLProvider sqlProvider) {
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    @Override
    public void saveArticle(Article article) throws OperationFailedException, IllegalArgumentException {
        // The null check runs before a connection is taken, so a null article fails without
        // touching the database.
        if (article == null) throw new IllegalArgumentException("a can't be null");
        try (Connection conn = dataSource.getConnection()) {
            String sql = sqlProvider.getSql(SQL_INSERT);
            PreparedStatement ps = conn.prepareStatement(sql);

            // The article row is bound and executed first; the child rows below are written on the
            // same connection only after this insert has returned.
            mapArticleToPreparedStatement(article, ps);
            ps.executeUpdate();
            ps.close();

            insertChildRows(conn, article);
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Writes the article's serien and stuecklistennummern rows.
     */
    private void insertChildRows(Connection conn, Article article) throws SQLException {
        String sql;
        PreparedStatement ps;
        // Null and empty sets both skip their statement entirely. Each element becomes one batch
        // entry keyed by the article's artikelnummer, so serien {A, B} for article X send the two
        // rows (X, A) and (X, B) in a single executeBatch.
        if (article.getSerien() != null && article.getSerien().size() > 0) {
            sql = sqlProvider.getSql(SQL_INSERT_SERIE);
            ps = conn.prepareStatement(sql);
            for (String serie : article.getSerien()) {
                ps.setString(1, article.getArtikelnummer());
                ps.setString(2, serie);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.close();
        }

        if (article.getStuecklistennummern() != null && article.getStuecklistennummern().size() > 0) {
            // This key is written inline rather than as a constant. The statement takes the
            // artikelnummer as text and the number as an int.
            sql = sqlProvider.getSql("dao/article/insert_stuecklistennummer");
            ps = conn.prepareStatement(sql);
            for (Integer stuecklistennummer : article.getStuecklistennummern()) {
                ps.setString(1, article.getArtikelnummer());
                // Each Integer from the set is unboxed for setInt.
                ps.setInt(2, stuecklistennummer);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.close();
        }
    }

    /**
     * Binds one article to the 61 insert parameters, and the index order has to match the
     * placeholders of the SQL behind SQL_INSERT. It serves single and batched inserts, and each
     * call sets every parameter, so in a batch no value carries over from the previous article.
     */
    private void mapArticleToPreparedStatement(Article article, PreparedStatement ps) throws SQLException {
        ps.setString(1, article.getArtikelnummer());
        ps.setString(2, article.getBarcode());
        ps.setString(3, article.getBezeichnung1deutsch());
        ps.setString(4, article.getBezeichnung2deutsch());
        // The prices go through PreparedStatementUtils rather than ps.setBigDecimal. On reading
        // they come back as text through getBigDecimalOrNull.
        PreparedStatementUtils.setBigDecimalOrNull(5, ps, article.getPreis1());
        PreparedStatementUtils.setBigDecimalOrNull(6, ps, article.getPreis2());
        PreparedStatementUtils.setBigDecimalOrNull(7, ps, article.getPreis3());
        PreparedStatementUtils.setBigDecimalOrNull(8, ps, article.getPreis4());
        ps.setInt(9, article.getPreis1AbMenge());
        ps.setInt(10, article.getPreis2AbMenge());
        ps.setInt(11, article.getPreis3AbMenge());
        ps.setInt(12, article.getPreis4AbMenge());
        PreparedStatementUtils.setBigDecimalOrNull(13, ps, article.getAktionspreis());
        // The promotion dates go through setTimestampOrNull and are read back with getLong and
        // wasNull, while the bestelldatum fields below are plain strings.
        PreparedStatementUtils.setTimestampOrNull(14, ps, article.getAktionVonDatum());
        PreparedStatementUtils.setTimestampOrNull(15, ps, article.getAktionBisDatum());
        ps.setInt(16, article.getLagerbestand());
        ps.setString(17, article.getBestelldatum1());
        ps.setInt(18, article.getBestellmenge1());
        ps.setString(19, article.getBestelldatum2());
        ps.setInt(20, article.getBestellmenge2());
        ps.setString(21, article.getBestelldatum3());
        ps.setInt(22, article.getBestellmenge3());
        ps.setString(23, article.getRubrik());
        ps.setString(24, article.getWarengruppe());
        ps.setString(25, article.getArtikelgruppe());
        ps.setInt(26, article.getStatus());
        ps.setString(27, article.getStatustext());
        ps.setString(28, article.getAusfuehrung());
        ps.setInt(29, article.getVerpackungseinheit());
        ps.setString(30, article.getBarcode2());
        ps.setString(31, article.getAktionspreis2());
        ps.setString(32, article.getLagerbestand2());
        ps.setString(33, article.getBezeichnung1englisch());
        ps.setString(34, article.getBezeichnung2englisch());
        ps.setString(35, article.getBezeichnung1franzoesisch());
        ps.setString(36, article.getBezeichnung2franzoesisch());
        ps.setString(37, article.getBezeichnung1niederlaendisch());
        ps.setString(38, article.getBezeichnung2niederlaendisch());
        ps.setString(39, article.getBezeichnung3());
        // Booleans are stored as 1 or 0. extractArticleFromSelectedResultSetRow treats only 1 as
        // true, so the two sides agree.
        ps.setInt(40, article.getKennzeichenTopseller() ? 1 : 0);
        ps.setInt(41, article.getKennzeichenSonderangebot() ? 1 : 0);
        ps.setInt(42, article.getKennzeichenNeuheit() ? 1 : 0);
        PreparedStatementUtils.setBigDecimalOrNull(43, ps, article.getUvp());
        ps.setInt(44, article.getUmverpackung());
        ps.setString(45, article.getBezeichnung1spanisch());
        ps.setString(46, article.getBezeichnung2spanisch());
        ps.setString(47, article.getArtikelkategorie4());
        ps.setInt(48, article.getStuecklisteJaNein() ? 1 : 0);
        ps.setInt(49, article.getFarbartikelJaNein() ? 1 : 0);
        ps.setString(50, article.getGruppenkennzeichen());
        ps.setString(51, article.getArtikelrabattgruppe());
        ps.setString(52, article.getArtikelbild());
        ps.setString(53, article.getFarbnummer());
        ps.setString(54, article.getGroessennummer());
        ps.setString(55, article.getMatrixkennzeichen());
        ps.setString(56, article.getArtikelquerverweise());
        ps.setString(57, article.getLieferantenArtikelnummer());
        ps.setString(58, article.getLieferantenName());
        ps.setString(59, article.getLieferantenNummer());
        ps.setString(60, article.getArtikelrabattfaehig());
        ps.setString(61, article.getArtikelsortierung());
    }

    @Override
    public void saveBatch(Article... articles) throws OperationFailedException, IllegalArgumentException, EntryAlreadyExistsException {
        // Null and zero-length arrays are rejected here. The collection overload repeats the same
        // check, so both entry points fail in the same way.
        if (articles == null || articles.length == 0) throw new IllegalArgumentException("articles can't be empty");
        saveBatch(Arrays.asList(articles));
    }

    @Override
    public void saveBatch(Collection<Article> articles) throws OperationFailedException, IllegalArgumentException, EntryAlreadyExistsException {
        if (articles == null || articles.size() == 0) throw new IllegalArgumentException("articles can't be empty");
        try (Connection conn = dataSource.getConnection()) {
            // A single prepared insert is reused for every article in the batch.
            PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_INSERT));

            for (Article article : articles) {
                mapArticleToPreparedStatement(article, ps);
                ps.addBatch();
            }
            // All article rows go to the database in one executeBatch before any child row is
            // written.
            ps.executeBatch();
            ps.close();

            // Child rows follow article by article, and each call prepares its own statements, so
            // n articles that all have both sets prepare 2n extra statements.
            for (Article article : articles) {
                insertChildRows(conn, article);
            }
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Returns a map from artikelnummer to its German description. Numbers that match no row are
     * simply absent from the map.
     */
    @Override
    public Map<String, String> loadDescriptions(@NotNull Collection<String> artikelnummern) throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {

            StringBuilder queryBuilder = new StringBuilder(1024)
                    .append("SELECT artikelnummer, bezeichnung1deutsch, bezeichnung2deutsch FROM articles WHERE artikelnummer IN(");
            // Adds one placeholder per element. For three numbers the loop yields "IN(?,?,?," and
            // the next line drops the trailing comma and closes the list as "IN(?,?,?);".
            for (String artikelnummer : artikelnummern) {
                queryBuilder.append("?,");
            }
            queryBuilder.deleteCharAt(queryBuilder.length() - 1).append(");");

            PreparedStatement ps = conn.prepareStatement(queryBuilder.toString());
            int index = 1;
            // Binds in the same iteration order in which the placeholders were counted, starting
            // at index 1.
            for (String artikelnummer : artikelnummern) {
                ps.setString(index++, artikelnummer);
            }
            ResultSet resultSet = ps.executeQuery();
            Map<String, String> result = new HashMap<>();
            while (resultSet.next()) {
                String artikelnummer = resultSet.getString("artikelnummer");
                String bezeichnung1 = resultSet.getString("bezeichnung1deutsch");
                String bezeichnung2 = resultSet.getString("bezeichnung2deutsch");
                // Guava's emptyToNull treats null and empty alike, so the second line is appended
                // only when it has content. For example, "Schraube" and "M6" give "Schraube, M6",
                // while "Schraube" with a NULL second line gives just "Schraube".
                String bezeichnung = Strings.emptyToNull(bezeichnung2) != null ? bezeichnung1 + ", " + bezeichnung2 : bezeichnung1;
                // If two rows share an artikelnummer, the later one overwrites the earlier in the
                // map.
                result.put(artikelnummer, bezeichnung);
            }
            return result;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

	/**
	 * Runs the same lookup as loadDescriptions, but the two description columns are chosen by
	 * sprachkennzeichen.
	 */
	@Override
	public Map<String, String> loadDescriptionsMultiLan(@NotNull Collection<String> artikelnummern, int sprachkennzeichen) throws OperationFailedException {
		String Sprache = "";
		// Maps the language code onto a column suffix. Any code not listed falls back to the
		// German columns, so only the four suffixes shown here can reach the query text.
		switch(sprachkennzeichen)
		{
			case Customer.Sprachkennzeichen.GERMAN:
				Sprache = "deutsch";
				break;
			case Customer.Sprachkennzeichen.ENGLISH:
				Sprache = "englisch";
				break;
			case Customer.Sprachkennzeichen.FRENCH:
				Sprache = "franzoesisch";
				break;
			case Customer.Sprachkennzeichen.DUTCH:
				Sprache = "niederlaendisch";
				break;
			default:
				Sprache = "deutsch";
				break;
		}
		
        try (Connection conn = dataSource.getConnection()) {

            StringBuilder queryBuilder = new StringBuilder(1024)
                    .append("SELECT artikelnummer, bezeichnung1" + Sprache + ", bezeichnung2" + Sprache + " FROM articles WHERE artikelnummer IN(");
            for (String artikelnummer : artikelnummern) {
                queryBuilder.append("?,");
            }
            queryBuilder.deleteCharAt(queryBuilder.length() - 1).append(");");

            PreparedStatement ps = conn.prepareStatement(queryBuilder.toString());
            int index = 1;
            for (String artikelnummer : artikelnummern) {
                ps.setString(index++, artikelnummer);
            }
            ResultSet resultSet = ps.executeQuery();
            Map<String, String> result = new HashMap<>();
            while (resultSet.next()) {
                String artikelnummer = resultSet.getString("artikelnummer");
                // Reads the columns under the same suffixed names that were used in the SELECT
                // list.
                String bezeichnung1 = resultSet.getString("bezeichnung1" + Sprache);
                String bezeichnung2 = resultSet.getString("bezeichnung2" + Sprache);
                String bezeichnung = Strings.emptyToNull(bezeichnung2) != null ? bezeichnung1 + ", " + bezeichnung2 : bezeichnung1;
                result.put(artikelnummer, bezeichnung);
            }
            return result;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }
	
    /**
     * Loads a single article. Blank input (null, empty or whitespace only) is rejected before a
     * connection is taken, but the untrimmed value is the one that gets bound.
     */
    @Override
    public Article loadArticleByArtikelnummer(String artikelnummer) throws OperationFailedException, IllegalArgumentException, NoResultException {
        if (artikelnummer == null || artikelnummer.trim().length() == 0)
            throw new IllegalArgumentException("artikelnummer can't be null or empty");
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_BY_ARTIKELNUMMER));
            ps.setString(1, artikelnummer);
            ResultSet resultSet = ps.executeQuery();
            // Only the first row is used. When there is no row, NoResultException is thrown before
            // any mapping takes place.
            if (!resultSet.next()) throw new NoResultException();
            // The mapping runs two more queries on conn while this resultSet is still open.
            Article article = extractArticleFromSelectedResultSetRow(conn, resultSet);
            resultSet.close();
            return article;
        } catch (SQLException e) {
            // The artikelnummer and the exception text go to MailSender before the wrapped
            // exception is thrown.
            MailSender.sendErrorMail("Could not load article with artikelnummer '" + artikelnummer + "'" + e.toString());
            throw new OperationFailedException("Could not load article with artikelnummer '" + artikelnummer + "'", e);
        }
    }

    /**
     * Delegates with a one-element set, so single and bulk deletes share the same batch path.
     */
    @Override
    public void deleteArticleByArtikelnummer(@NotNull String artikelnummer) throws OperationFailedException, NoResultException {
        deleteArticlesByArtikelnummer(Collections.singleton(artikelnummer));
    }

    @Override
    public void deleteArticlesByArtikelnummer(@NotNull Collection<String> artikelnummern) throws OperationFailedException, IllegalArgumentException, NoResultException {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_BY_ARTIKELNUMMER));

            // Each number becomes one batch entry of the same delete statement, and all entries
            // are sent in one executeBatch.
            for (String artikelnummer : artikelnummern) {
                ps.setString(1, artikelnummer);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            MailSender.sendErrorMail("ArticleDao.deleteArticlesByArtikelnummer failed " + e.toString());
            throw new OperationFailedException("ArticleDao.deleteArticlesByArtikelnummer failed", e);
        }
    }


    /**
     * Load all Articles that have been modified a long the given timestamps.
     * If the start or the end date is null, then no limit will be assumed
     * (e.g. if start == null, all articles modified up to end will be selected).
     * If both, start and end are null, an IllegalArgumentException will be thrown.
     *
     * @param start begin of the time window
     * @param end   end of the time window
     */
    @Override
    public List<Article> loadArticlesInDateRange(Date start, Date end) throws OperationFailedException, IllegalArgumentException {

        try (Connection conn = dataSource.getConnection()) {
            // Converting to Timestamp keeps each Date's millisecond value. A null bound stays null
            // and decides which query is chosen below.
            Timestamp startTimestamp = start != null ? new Timestamp(start.getTime()) : null;
            Timestamp endTimestamp = end != null ? new Timestamp(end.getTime()) : null;

            PreparedStatement preparedStatement = null;

            // Exactly one branch applies. Both bounds use the between query, binding start and
            // then end; only a start bound uses the after query, and only an end bound uses the
            // before query.
            if (startTimestamp != null && endTimestamp != null) {
                String SQL = sqlProvider.getSql("dao/article/select_modified_between_timestamps");
                preparedStatement = conn.prepareStatement(SQL);
                preparedStatement.setTimestamp(1, startTimestamp);
                preparedStatement.setTimestamp(2, endTimestamp);
            } else if (startTimestamp != null && endTimestamp == null) {
                String SQL = sqlProvider.getSql("dao/article/select_modified_after_timestamp");
                preparedStatement = conn.prepareStatement(SQL);
                preparedStatement.setTimestamp(1, startTimestamp);
            } else if (startTimestamp == null && endTimestamp != null) {
                String SQL = sqlProvider.getSql("dao/article/select_modified_before_timestamp");
                preparedStatement = conn.prepareStatement(SQL);
                preparedStatement.setTimestamp(1, endTimestamp);
            } else if (startTimestamp == null && endTimestamp == null) {
                // The exception is thrown inside the try block, so try-with-resources still closes
                // the connection. Because it is not an SQLException, it passes the catch block
                // unchanged and no error mail is sent.
                throw new IllegalArgumentException("Either start or end has to be != null");
            }

            // preparedStatement is non-null here, since the only branch that leaves it null always
            // throws.
            ResultSet resultSet = preparedStatement.executeQuery();
            List<Article> result = new ArrayList<>();

            while (resultSet.next()) {
                // Each row goes through the full mapping, including its two child queries.
                Article article = extractArticleFromSelectedResultSetRow(conn, resultSet);
                result.add(article);
            }

            return result;
        } catch (SQLException e) {

            // The exception text is passed to MailSender before the wrapped exception is rethrown.
            MailSender.sendErrorMail("Could not load articles in date range " + e.toString());
            throw new OperationFailedException("Could not load articles in date range", e);
        }
    }

    /**
     * Maps the contents of a ResultSet to an Article POJO. The ResultSet has to contain all fields of the
     * Article POJO and should be in its CURRENT row AND CURRENT record while calling.
     *
     * @param resultSet The ResultSet which is holding the record to extract as an Article POJO. This record has to be in its CURRENT row AND CURRENT record.
     * @return The extracted article POJO.
     * @throws SQLException If any IO-Error occurs while communicating with the database
     */
    private Article extractArticleFromSelectedResultSetRow(Connection conn, ResultSet resultSet) throws SQLException {
        // Every column is read by name, so the SELECT behind each caller's query has to return all
        // of these columns under exactly these names.
        String artikelnummer = resultSet.getString("artikelnummer");
        String barcode = resultSet.getString("barcode");
        String bezeichnung1deutsch = resultSet.getString("bezeichnung1deutsch");
        String bezeichnung2deutsch = resultSet.getString("bezeichnung2deutsch");
        // Prices are read as text and turned into BigDecimal by getBigDecimalOrNull from the base
        // class.
        BigDecimal preis1 = getBigDecimalOrNull(resultSet.getString("preis1"));
        BigDecimal preis2 = getBigDecimalOrNull(resultSet.getString("preis2"));
        BigDecimal preis3 = getBigDecimalOrNull(resultSet.getString("preis3"));
        BigDecimal preis4 = getBigDecimalOrNull(resultSet.getString("preis4"));
        // JDBC getInt returns 0 for SQL NULL, so these Integer values are never null, and a
        // missing quantity arrives as 0.
        Integer preis1AbMenge = resultSet.getInt("preis1AbMenge");
        Integer preis2AbMenge = resultSet.getInt("preis2AbMenge");
        Integer preis3AbMenge = resultSet.getInt("preis3AbMenge");
        Integer preis4AbMenge = resultSet.getInt("preis4AbMenge");
        BigDecimal aktionspreis = getBigDecimalOrNull(resultSet.getString("aktionspreis"));
        Long aktionVonDatumAsMs = resultSet.getLong("aktionVonDatum");
        // The column holds epoch milliseconds, as setTimestampOrNull writes them. wasNull refers to
        // the last column read, so it has to follow getLong directly. Otherwise a SQL NULL would
        // give the epoch (getLong returns 0) instead of null.
        Date aktionVonDatum = resultSet.wasNull() ? null : new Date(aktionVonDatumAsMs);
        Long aktionBisDatumAsMs = resultSet.getLong("aktionBisDatum");
        // Milliseconds as for aktionVonDatum. wasNull must again come right after this getLong.
        Date aktionBisDatum = resultSet.wasNull() ? null : new Date(aktionBisDatumAsMs);
        Integer lagerbestand = resultSet.getInt("lagerbestand");
        String bestelldatum1 = resultSet.getString("bestelldatum1");
        Integer bestellmenge1 = resultSet.getInt("bestellmenge1");
        String bestelldatum2 = resultSet.getString("bestelldatum2");
        Integer bestellmenge2 = resultSet.getInt("bestellmenge2");
        String bestelldatum3 = resultSet.getString("bestelldatum3");
        Integer bestellmenge3 = resultSet.getInt("bestellmenge3");
        String rubrik = resultSet.getString("rubrik");
        String warengruppe = resultSet.getString("warengruppe");
        String artikelgruppe = resultSet.getString("artikelgruppe");
        // The serien come from a separate query keyed by artikelnummer. Together with the
        // stuecklistennummern query, every mapped row costs two extra queries, so a list of 500
        // articles runs 1000 more.
        Set<String> serien = loadSerienByArtikelnummer(conn, artikelnummer);
        Integer status = resultSet.getInt("status");
        String statustext = resultSet.getString("statustext");
        String ausfuehrung = resultSet.getString("ausfuehrung");
        Integer verpackungseinheit = resultSet.getInt("verpackungseinheit");
        String barcode2 = resultSet.getString("barcode2");
        String aktionspreis2 = resultSet.getString("aktionspreis2");
        String lagerbestand2 = resultSet.getString("lagerbestand2");
        String bezeichnung1englisch = resultSet.getString("bezeichnung1englisch");
        String bezeichnung2englisch = resultSet.getString("bezeichnung2englisch");
        String bezeichnung1franzoesisch = resultSet.getString("bezeichnung1franzoesisch");
        String bezeichnung2franzoesisch = resultSet.getString("bezeichnung2franzoesisch");
        String bezeichnung1niederlaendisch = resultSet.getString("bezeichnung1niederlaendisch");
        String bezeichnung2niederlaendisch = resultSet.getString("bezeichnung2niederlaendisch");
        String bezeichnung3 = resultSet.getString("bezeichnung3");
        // Only exactly 1 counts as true; 0, NULL (which is read as 0) and any other number all
        // give false.
        Boolean kennzeichenTopseller = resultSet.getInt("kennzeichenTopseller") == 1;
        Boolean kennzeichenSonderangebot = resultSet.getInt("kennzeichenSonderangebot") == 1;
        Boolean kennzeichenNeuheit = resultSet.getInt("kennzeichenNeuheit") == 1;
        BigDecimal uvp = getBigDecimalOrNull(resultSet.getString("uvp"));
        Integer umverpackung = resultSet.getInt("umverpackung");
        String bezeichnung1spanisch = resultSet.getString("bezeichnung1spanisch");
        String bezeichnung2spanisch = resultSet.getString("bezeichnung2spanisch");
        String artikelkategorie4 = resultSet.getString("artikelkategorie4");
        Set<Integer> stuecklistennummern = loadStuecklistennummernByArtikelnummer(conn, artikelnummer);
        Boolean stuecklisteJaNein = resultSet.getInt("stuecklisteJaNein") == 1;
        Boolean farbartikelJaNein = resultSet.getInt("farbartikelJaNein") == 1;
        String gruppenkennzeichen = resultSet.getString("gruppenkennzeichen");
        String artikelrabattgruppe = resultSet.getString("artikelrabattgruppe");
        String artikelbild = resultSet.getString("artikelbild");
        String farbnummer = resultSet.getString("farbnummer");
        String groessennummer = resultSet.getString("groessennummer");
        String matrixkennzeichen = resultSet.getString("matrixkennzeichen");
        String artikelquerverweise = resultSet.getString("artikelquerverweise");
        String lieferantenartikelnummer = resultSet.getString("lieferantenartikelnummer");
        String lieferantenname = resultSet.getString("lieferantenname");
        String lieferantennummer = resultSet.getString("lieferantennummer");
        String artikelrabattfaehig = resultSet.getString("artikelrabattfaehig");
        String artikelsortierung = resultSet.getString("artikelsortierung");

        // artikelnummer and rubrik are the builder's constructor arguments, and every other field
        // is set by name.
        return new Article.Builder(artikelnummer, rubrik)
                .setBarcode(barcode)
                .setBezeichnung1deutsch(bezeichnung1deutsch)
                .setBezeichnung2deutsch(bezeichnung2deutsch)
                .setPreis1(preis1)
                .setPreis2(preis2)
                .setPreis3(preis3)
                .setPreis4(preis4)
                .setPreis1AbMenge(preis1AbMenge)
                .setPreis2AbMenge(preis2AbMenge)
                .setPreis3AbMenge(preis3AbMenge)
                .setPreis4AbMenge(preis4AbMenge)
                .setAktionspreis(aktionspreis)
                .setAktionVonDatum(aktionVonDatum)
                .setAktionBisDatum(aktionBisDatum)
                .setLagerbestand(lagerbestand)
                .setBestelldatum1(bestelldatum1)
                .setBestellmenge1(bestellmenge1)
                .setBestelldatum2(bestelldatum2)
                .setBestellmenge2(bestellmenge2)
                .setBestelldatum3(bestelldatum3)
                .setBestellmenge3(bestellmenge3)
                .setWarengruppe(warengruppe)
                .setArtikelgruppe(artikelgruppe)
                .setSerien(serien)
                .setStatus(status)
                .setStatustext(statustext)
                .setAusfuehrung(ausfuehrung)
                .setVerpackungseinheit(verpackungseinheit)
                .setBarcode2(barcode2)
                .setAktionspreis2(aktionspreis2)
                .setLagerbestand2(lagerbestand2)
                .setBezeichnung1englisch(bezeichnung1englisch)
                .setBezeichnung2englisch(bezeichnung2englisch)
                .setBezeichnung1franzoesisch(bezeichnung1franzoesisch)
                .setBezeichnung2franzoesisch(bezeichnung2franzoesisch)
                .setBezeichnung1niederlaendisch(bezeichnung1niederlaendisch)
                .setBezeichnung2niederlaendisch(bezeichnung2niederlaendisch)
                .setBezeichnung3(bezeichnung3)
                .setKennzeichenTopseller(kennzeichenTopseller)
                .setKennzeichenSonderangebot(kennzeichenSonderangebot)
                .setKennzeichenNeuheit(kennzeichenNeuheit)
                .setUvp(uvp)
                .setUmverpackung(umverpackung)
                .setBezeichnung1spanisch(bezeichnung1spanisch)
                .setBezeichnung2spanisch(bezeichnung2spanisch)
                .setArtikelkategorie4(artikelkategorie4)
                .setStuecklistennummern(stuecklistennummern)
                .setStuecklisteJaNein(stuecklisteJaNein)
                .setFarbartikelJaNein(farbartikelJaNein)
                .setGruppenkennzeichen(gruppenkennzeichen)
                .setArtikelrabattgruppe(artikelrabattgruppe)
                .setArtikelbild(artikelbild)
                .setFarbnummer(farbnummer)
                .setGroessennummer(groessennummer)
                .setMatrixkennzeichen(matrixkennzeichen)
                .setArtikelquerverweise(artikelquerverweise)
                .setLieferantenArtikelnummer(lieferantenartikelnummer)
                .setLieferantenName(lieferantenname)
                .setLieferantenNummer(lieferantennummer)
                .setArtikelrabattfaehig(artikelrabattfaehig)
                .setArtikelsortierung(artikelsortierung)
                .build();
    }


    /**
     * Returns the serien of one article as a HashSet, so duplicate rows collapse and their order
     * is not kept. When there are no rows the result is an empty set, never null.
     */
    private Set<String> loadSerienByArtikelnummer(Connection conn, String artikelnummer) throws SQLException {
        Set<String> result = new HashSet<>();
        PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_SERIE_BY_ARTIKELNUMMER));
        ps.setString(1, artikelnummer);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            result.add(rs.getString("serie"));
        }
        // Closed explicitly because this runs inside the caller's connection, which stays open
        // while the remaining rows are mapped.
        rs.close();
        ps.close();
        return result;
    }

    /**
     * Works like loadSerienByArtikelnummer for the stuecklistennummern: the result is a HashSet,
     * duplicates collapse, and no rows give an empty set.
     */
    private Set<Integer> loadStuecklistennummernByArtikelnummer(Connection conn, String artikelnummer) throws SQLException {
        Set<Integer> result = new HashSet<>();
        PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_STUECKLISTENNUMMER_BY_ARTIKELNUMMER));
        ps.setString(1, artikelnummer);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            // A NULL stuecklistennummer is read as 0 by getInt and is added to the set as 0.
            int stuecklistennummer = rs.getInt("stuecklistennummer");
            result.add(stuecklistennummer);
        }
        // Closed explicitly for the same reason as in loadSerienByArtikelnummer, because the
        // caller's connection stays open.
        rs.close();
        ps.close();
        return result;
    }

    /**
     * Loads every article through SQL_SELECT_ALL, using the same per-row mapping and child queries
     * as the other loaders. A failure here is only wrapped, without a call to MailSender.
     */
    @Override
    public List<Article> loadAll() throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_ALL));
            ResultSet resultSet = preparedStatement.executeQuery();
            List<Article> articles = new ArrayList<>();
            while (resultSet.next()) {
                articles.add(extractArticleFromSelectedResultSetRow(conn, resultSet));
            }
            return articles;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }
}
