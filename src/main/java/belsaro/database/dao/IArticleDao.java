package belsaro.database.dao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.Article;
import belsaro.database.exceptions.EntryAlreadyExistsException;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * DAO for the <code>artikel</code> table
 */
public interface IArticleDao {
	/**
	 * Saves an article in the database. It will either be inserted if new or updated if it already exists.
	 * The check if the article exists is done using the artikelnummer.
	 * <p>
	 * The {@link Article#getIndex()} property is ignored when saving.
	 * @param article	The article to be saved. artikelnummer and bezeichnung are necessary.
	 * @throws OperationFailedException			If the operation failed due to other reasons.
	 * @throws IllegalArgumentException			If argument fails validation.
	 */
	void saveArticle(Article article) throws OperationFailedException, IllegalArgumentException;

	/**
	 * Saves an array of articles in the database.
	 * @param articles					The articles to save.
	 * @throws IllegalArgumentException				If one of the articles fails validation.
	 * @throws OperationFailedException				If persistence fails.
	 * @throws EntryAlreadyExistsException	If the articles are duplicated.
	 */
	void saveBatch(Article ... articles) throws OperationFailedException, IllegalArgumentException, EntryAlreadyExistsException;

	/**
	 * Saves a collection of articles in the database.
	 * @param articles					Collection of articles to save.
	 * @throws IllegalArgumentException				If one of the articles fails validation.
	 * @throws OperationFailedException				If persistence fails.
	 * @throws EntryAlreadyExistsException	If the articles are duplicated.
	 */
	void saveBatch(Collection<Article> articles) throws OperationFailedException, IllegalArgumentException, EntryAlreadyExistsException;

	/**
	 * Loads an article by it's artikelnummer from the database.
	 * @param artikelnummer				The artikelnummer whose entry should be returned.
	 * @return							The article matching the artikelnummer, or <code>null</code> if not found.
	 * @throws OperationFailedException If the operation failed.
	 * @throws IllegalArgumentException If argument fails validation.
	 * @throws NoResultException		If article not found.
	 */
	Article loadArticleByArtikelnummer(String artikelnummer) throws OperationFailedException, IllegalArgumentException,
			NoResultException;

	/**
	 * Deletes an article by it's artikelnummer
	 * @param artikelnummer	Identifier of article.
	 * @throws OperationFailedException	If operation failed.
	 * @throws IllegalArgumentException If argument fails validation.
	 * @throws NoResultException		If article not found.
	 */
	void deleteArticleByArtikelnummer(String artikelnummer) throws OperationFailedException, IllegalArgumentException,
			NoResultException;

	/**
	 * Deletes multiple articles by their artikelnummer.
	 * @param artikelnummern	Identifiers of articles to delete.
	 * @throws OperationFailedException 	If an sql exception occurs.
	 * @throws IllegalArgumentException		If an argument fails validation.
	 * @throws NoResultException			If an article was not found.
	 */
	void deleteArticlesByArtikelnummer(Collection<String> artikelnummern) throws OperationFailedException, IllegalArgumentException,
			NoResultException;

	/**
	 * Returns all articles between from and to. Both <code>from</code> and <code>to</code>
	 * can be <code>null</code> to not care about the start or end date.
	 * @param from	Starting date or <code>null</code> to not care about the start date.
	 * @param to	End date or <code>null</code> to not care about the end date.
	 * @return		List of all matching articles.
	 * @throws OperationFailedException	If an sql error occurs.
	 * @throws IllegalArgumentException If argument fails validation.
	 */
	List<Article> loadArticlesInDateRange(Date from, Date to) throws OperationFailedException, IllegalArgumentException;

	/**
	 * Returns all articles.
	 * @return		List of all articles.
	 * @throws OperationFailedException	If an sql error occurs.
	 */
	List<Article> loadAll() throws OperationFailedException;

	/**
	 * Returns a map containing the articles to descriptions to the specified {@code artikelnummern} in the default language.
	 * @param artikelnummern	Articles to load. {@code null} or missing identifiers in the database are omitted.
	 * @return		Map containing the articles to descriptions to the specified {@code artikelnummern} in the default language.
	 * @throws OperationFailedException	If an sql error occurs.
	 */
	Map<String ,String> loadDescriptions(@NotNull Collection<String> artikelnummern) throws OperationFailedException;

	/**
	 * Returns a map containing the articles to descriptions to the specified {@code artikelnummern} in the specified
	 * {@code languageId}.
	 * @param 	artikelnummern	Articles to load. {@code null} or missing identifiers in the database are omitted.
	 * @param 	languageId		The territory to load descriptions for.
	 * @return	Map containing the articles and their descriptions for the specified {@code languageId}.
	 * @throws 	OperationFailedException	If an sql error occurs.
	 */
	Map<String ,String> loadDescriptionsMultiLan(@NotNull Collection<String> artikelnummern, int languageId)
			throws OperationFailedException;
}
