package belsaro.dataimport.messagepool;

import com.google.inject.Inject;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.dataimport.messages.ImportMessage.Source;
import belsaro.dataimport.messages.ImportWarning;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;

/**
 * Persists the ImportMessages in a database.
 * <p>
 * This MessagePool implementation needs an instance of <code>DataSource</code>
 * and an instance of <code>SQLProvider</code> during runtime to communicate with the
 * database and executing the correct sql statements.
 */
public class DatabaseMessagePool implements MessagePool {
	
	/**
	 * These are lookup keys handed to SQLProvider.getSql, not SQL text, so renaming one must match
	 * the key the provider knows.
	 */
	public final static String
		SQL_CREATE_TABLES 							= "dataimport/messagepool/DatabaseMessagePool/create_tables",
		SQL_CREATE_POOL 							= "dataimport/messagepool/DatabaseMessagePool/create_new_pool",
		SQL_INSERT_MESSAGE 							= "dataimport/messagepool/DatabaseMessagePool/insert_message",
		SQL_INSERT_SOURCE 							= "dataimport/messagepool/DatabaseMessagePool/insert_source",
		SQL_CLEAR_POOL 								= "dataimport/messagepool/DatabaseMessagePool/clear_pool",
		SQL_SELECT_UNIQUE_SOURCEFILES 				= "dataimport/messagepool/DatabaseMessagePool/select_unique_sourcefiles",
		SQL_SELECT_MESSAGECOUNT 					= "dataimport/messagepool/DatabaseMessagePool/select_messagecount",
		SQL_SELECT_MESSAGECOUNT_WITH_SOURCEFILE 	= "dataimport/messagepool/DatabaseMessagePool/select_messagecount_with_sourcefile",
		SQL_SELECT_MESSAGECOUNT_WITH_SOURCE 		= "dataimport/messagepool/DatabaseMessagePool/select_messagecount_with_source",
		SQL_SELECT_MESSAGES_BY_SOURCEFILE 			= "dataimport/messagepool/DatabaseMessagePool/select_messages_by_sourcefile",
		SQL_SELECT_MESSAGES_BY_SOURCEFILE_WITH_LIMIT= "dataimport/messagepool/DatabaseMessagePool/select_messages_by_sourcefile_with_limit",
		SQL_SELECT_MESSAGES_BY_SOURCE				= "dataimport/messagepool/DatabaseMessagePool/select_messages_by_source",
		SQL_SELECT_MESSAGES_BY_SOURCE_WITH_LIMIT	= "dataimport/messagepool/DatabaseMessagePool/select_messages_by_source_with_limit";
		
	
	/**
	 * These strings are written to the type column by mapMessage and matched again in
	 * getMessagesInternal, so changing one leaves rows already stored with the old value read back
	 * as plain messages.
	 */
	public final static String TYPE_MESSAGE = "message",
							   TYPE_WARNING = "warning",
							   TYPE_ERROR   = "error";
	
	public static final String SQL_SELECT_ALL_SOURCES = "dataimport/messagepool/DatabaseMessagePool/select_all_sources";

	private DataSource dataSource;
	private SQLProvider sqlProvider;
	
	/**
	 * The pool id in the database. 
	 */
	private Long poolId;
	

	/**
	 * Creates a new instance of DatabaseMessagePool.
	 * Acquires an id to a messagepool and tries to create
	 * the database tables if necessary.
	 * @param dataSource
	 * @param sqlProvider
	 * @throws SQLException 
	 */
	@Inject
	public DatabaseMessagePool(DataSource dataSource, SQLProvider sqlProvider) throws SQLException {
		this.dataSource = dataSource;
		this.sqlProvider = sqlProvider;
		
		// The connection is only used for setup and is closed before the constructor returns;
		// every later call opens its own.
		try(Connection conn = this.dataSource.getConnection()) {
			// Table creation must run before the pool row is inserted. A failure here is only
			// reported, so if the tables really are missing, acquirePoolId is the call that
			// throws.
			createTablesIfRequired(conn);
			// Each instance gets a fresh pool row, so two instances never share messages even on
			// the same database.
			poolId = acquirePoolId(conn);
		}
		
	}

	/**
	 * Tries to execute the <code>SQL_CREATE_TABLES</code> statement
	 * to create the necessary tables. Exceptions are printed and mailed, not rethrown. 
	 * @param conn
	 * @throws SQLException 
	 */
	private void createTablesIfRequired(Connection conn) throws SQLException {
		PreparedStatement statement;
		try {
			statement = conn.prepareStatement(sqlProvider.getSql(SQL_CREATE_TABLES));
			statement.execute();
		} catch (SQLException e) {
			System.out.println("error" + e);
			MailSender.sendErrorMail(e.toString());
		}	
	}

	/**
	 * Creates a new empty message pool in the database and returns its id.
	 * @param conn the connection to the database
	 * @return the pool id
	 * @throws SQLException
	 */
	private long acquirePoolId(Connection conn) throws SQLException {
		PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_CREATE_POOL), Statement.RETURN_GENERATED_KEYS);
		statement.executeUpdate();
		
		ResultSet keys = statement.getGeneratedKeys();
		// The generated key is read from column 1. With no key row the constructor fails instead
		// of leaving poolId null.
		if(keys.next()) {
			return keys.getLong(1);
		} else {
			throw new SQLException("Could not aquire pool id. (Does the used database support generated keys?)");
		}
		
	}
	
	@Override
	public void addMessage(ImportMessage message) throws OperationFailedException {
		// This check must happen here: passing a null message on to the varargs overload yields a
		// one-element array holding null, which the array check there does not catch.
		if(message == null) throw new IllegalArgumentException("message cant be null");
		addMessages(message);
	}

	@Override
	public void addMessages(ImportMessage... messages)
			throws OperationFailedException {
		if(messages == null) throw new IllegalArgumentException("messages cant be null");
		// Arrays.asList wraps the array as a list view, so the same insert path serves arrays and
		// collections.
		addMessages(Arrays.asList(messages));
	}

	@Override
	public void addMessages(Collection<ImportMessage> messages)
			throws OperationFailedException {
		if(messages == null) throw new IllegalArgumentException("messages cant be null");
		insertMessages(null, messages);
	}

	@Override
	public void addMessage(File sourceFile, ImportMessage message)
			throws OperationFailedException {
		if(message== null) throw new IllegalArgumentException("message cant be null");
		addMessages(sourceFile,message);
	}

	@Override
	public void addMessages(File sourceFile, ImportMessage... messages)
			throws OperationFailedException {
		if(messages == null) throw new IllegalArgumentException("messages cant be null");
		addMessages(sourceFile, Arrays.asList(messages));
	}

	@Override
	public void addMessages(File sourceFile, Collection<ImportMessage> messages)
			throws OperationFailedException {
		if(messages == null) throw new IllegalArgumentException("message cant be null");
		insertMessages(sourceFile, messages);
	}
	

	
	/**
	 * Takes the messages and executes all insert queries.
	 * This is done within one transaction (autoCommit=false and only one commit after all queries are run).
	 * Inserts for the source and the message tables are done as separate batches.
	 * 
	 * @param sourceFile the sourcefile or null if unknown
	 * @param messages the list of messages to map and insert
	 * @throws OperationFailedException if an SQLException occurs
	 */
	private void insertMessages(File sourceFile, Collection<ImportMessage> messages) throws OperationFailedException {
		if(messages == null) throw new IllegalArgumentException("messages can't be null");
		
		// All rows of one call go into a single transaction. If anything throws before commit, the
		// commit is never reached. An empty collection still opens a connection and commits
		// nothing.
		try(Connection conn = dataSource.getConnection()){
			conn.setAutoCommit(false);
			PreparedStatement insertSourceStatement = conn.prepareStatement(sqlProvider.getSql(SQL_INSERT_SOURCE));
			PreparedStatement insertMessageStatement = conn.prepareStatement(sqlProvider.getSql(SQL_INSERT_MESSAGE));
			// Each message adds one row to both batches, so the two batches always have the same
			// number of entries.
			for(ImportMessage message: messages) {
				
				
				mapSource(insertSourceStatement, message);
				mapMessage(sourceFile, insertMessageStatement, message);
				
			}
			// The source batch runs before the message batch. Both run on the same connection and
			// are committed together.
			insertSourceStatement.executeBatch();
			insertMessageStatement.executeBatch();
			conn.commit();
			
			
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
		
	}
	
	/**
	 * Binds values to the <code>insertLineStatement</code>. This <code>insertLineStatement</code> is also
	 * filled up with the added batches.
	 * @param insertLineStatement an executable or executed PreparedStatement
	 * @param message the message that holds the lines
	 * @param messageId the foreign key to the <i>messages</i> table
	 * @throws SQLException
	 */
	@SuppressWarnings("unused")
	private void mapLines(PreparedStatement insertLineStatement,
			ImportMessage message, int messageId) throws SQLException {
		for(int line: message.getLines()) {
			// The message id is bound with setLong although it arrives as an int, so the column is
			// expected to take a long value.
			insertLineStatement.setLong(1, messageId);
			insertLineStatement.setInt(2, line);
			insertLineStatement.addBatch();
		}
	}

	/**
	 * Binds the values of the <code>message</code> to the next line of the <code>insertMessageStatement</code>.
	 * Assures type-safety on generic database layers. Therefore the insertMessageStatement is
	 * filled up with the added batches.
	 * 
	 * @param sourceFile if set, it will be added to the query or <code>null</code> if not set
	 * @param insertMessageStatement an executable or executed PreparedStatement
	 * @param message the message that will be added to the statement
	 * @throws SQLException
	 */
	private void mapMessage(File sourceFile, PreparedStatement insertMessageStatement,
			ImportMessage message) throws SQLException {
		
		//Set pool id
		insertMessageStatement.setLong(1, poolId);
		
		//Set component name
		insertMessageStatement.setString(2, message.getSource().getComponentName());
		
		//Set subcomponent name or null if none
		String subcomponentName = message.getSource().getSubcomponentName();
		// A missing subcomponent is bound as a typed VARCHAR null, which some drivers require
		// instead of setString with null.
		if(subcomponentName != null) {
			insertMessageStatement.setString(3, subcomponentName);
		} else {
			insertMessageStatement.setNull(3, Types.VARCHAR);
		}
		
		//Set message string
		insertMessageStatement.setString(4, message.getMessage());
		
		//Set sourcefile or null if none
		if(sourceFile != null) {
			// The absolute path is stored, so later lookups by File match whether the caller used
			// a relative or absolute path. For example, "data/a.csv" with working directory /srv
			// is stored as "/srv/data/a.csv".
			insertMessageStatement.setString(5,sourceFile.getAbsolutePath());
		} else {
			insertMessageStatement.setNull(5, Types.VARCHAR);
		}
		
		//Set type
		if(message instanceof ImportError) {
			insertMessageStatement.setString(6, TYPE_ERROR);
		} else if(message instanceof ImportWarning) {
			insertMessageStatement.setString(6, TYPE_WARNING);
		} else {
			//Use normal message for other types
			insertMessageStatement.setString(6, TYPE_MESSAGE);
		}
		
		//Set lines
		insertMessageStatement.setString(7, message.getLinesAsString());
		
		//Add to batch of statement
		insertMessageStatement.addBatch();
		
	}

	/**
	 * Inserts the source part of the <code>message</code> into to batch.
	 * @param insertSourceStatement an executable PreparedStatement
	 * @param message the source of this message will be inserted
	 * @throws SQLException
	 */
	private void mapSource(PreparedStatement insertSourceStatement,
			ImportMessage message) throws SQLException {
		String subcomponentName = message.getSource().getSubcomponentName();
		
		//Set component name
		insertSourceStatement.setString(1, message.getSource().getComponentName());
		
		//Set subcomponent name
		if(subcomponentName != null) {
			insertSourceStatement.setString(2, subcomponentName);
		} else {
			insertSourceStatement.setNull(2, Types.VARCHAR);
		}
		
		//Add to batch
		insertSourceStatement.addBatch();
	}

	/*
	 * The getMessages methods are nearly the same, but the File and Source variants need different SQL statements.
	 */
	@Override
	public List<ImportMessage> getMessages(File sourceFile)
			throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			String sql = sqlProvider.getSql(SQL_SELECT_MESSAGES_BY_SOURCEFILE);
			PreparedStatement preparedStatement = conn.prepareStatement(sql);
			// sourceFile must not be null, because getAbsolutePath is called on it directly.
			preparedStatement.setString(1, sourceFile.getAbsolutePath());
			preparedStatement.setLong(2, poolId);
			return getMessagesInternal(preparedStatement);
			
		} catch (SQLException e) {
			MailSender.sendErrorMail("DatabaseMessagePool.getMessages(File) failed "+e.toString());
			throw new OperationFailedException("DatabaseMessagePool.getMessages(File) failed", e);
		}
	}
	
	@Override
	public List<ImportMessage> getMessages(File sourceFile, int limit)
			throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			String sql = sqlProvider.getSql(SQL_SELECT_MESSAGES_BY_SOURCEFILE_WITH_LIMIT);
			PreparedStatement preparedStatement = conn.prepareStatement(sql);
			preparedStatement.setString(1, sourceFile.getAbsolutePath());
			preparedStatement.setLong(2, poolId);
			// limit is the third placeholder, after the path and the pool id.
			preparedStatement.setLong(3, limit);
			return getMessagesInternal(preparedStatement);
			
		} catch (SQLException e) {
			MailSender.sendErrorMail("DatabaseMessagePool.getMessages(File) failed "+e.toString());
			throw new OperationFailedException("DatabaseMessagePool.getMessages(File) failed", e);
		}
	}

	@Override
	public List<ImportMessage> getMessages(Source source)
			throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			String sql = sqlProvider.getSql(SQL_SELECT_MESSAGES_BY_SOURCE);
			PreparedStatement preparedStatement = conn.prepareStatement(sql);
			// source must not be null. Parameters are bound as component, subcomponent, then pool
			// id.
			preparedStatement.setString(1, source.getComponentName());
			preparedStatement.setString(2, source.getSubcomponentName());
			preparedStatement.setLong(3, poolId);
			return getMessagesInternal(preparedStatement);
			
		} catch (SQLException e) {
			MailSender.sendErrorMail("DatabaseMessagePool.getMessages(Source) failed "+e.toString());
			throw new OperationFailedException("DatabaseMessagePool.getMessages(Source) failed", e);
		}
	}
	
	@Override
	public List<ImportMessage> getMessages(Source source, int limit) throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			String sql = sqlProvider.getSql(SQL_SELECT_MESSAGES_BY_SOURCE_WITH_LIMIT);
			PreparedStatement preparedStatement = conn.prepareStatement(sql);
			preparedStatement.setString(1, source.getComponentName());
			preparedStatement.setString(2, source.getSubcomponentName());
			preparedStatement.setLong(3, poolId);
			preparedStatement.setLong(4, limit);
			return getMessagesInternal(preparedStatement);
			
		} catch (SQLException e) {
			MailSender.sendErrorMail("DatabaseMessagePool.getMessages(Source) failed"+e.toString());
			throw new OperationFailedException("DatabaseMessagePool.getMessages(Source) failed", e);
		}
	}
	
	/**
	 * Executes the query, reverse engineers the messages and returns them.
	 * @param preparedStatement a statement to execute the query
	 */
	private List<ImportMessage> getMessagesInternal(
			PreparedStatement preparedStatement) throws SQLException {
		List<ImportMessage> messages = new ArrayList<>();
		
		// Rows are returned in the order the query yields them. No rows gives an empty list, never
		// null.
		ResultSet resultSet = preparedStatement.executeQuery();
		while(resultSet.next()) {
			
			String componentName = resultSet.getString("component_name");
			String subcomponentName = resultSet.getString("subcomponent_name");
			String messageText = resultSet.getString("message");
			String type = resultSet.getString("type");
			String lines = resultSet.getString("lines");
			
			ImportMessage message;
			// A null type column makes this switch throw NullPointerException. Any other unknown
			// value falls through to a plain ImportMessage.
			switch(type) {
				case TYPE_WARNING:
					// The lines are passed back as the same string that mapMessage stored from
					// getLinesAsString.
					message = new ImportWarning(ImportMessage.Source.getInstance(componentName, subcomponentName), messageText, lines);
					break;
				case TYPE_ERROR:
					message = new ImportError(ImportMessage.Source.getInstance(componentName, subcomponentName), messageText, lines);
					break;
				default: //including TYPE_MESSAGE
					message = new ImportMessage(ImportMessage.Source.getInstance(componentName, subcomponentName), messageText, lines);
					break;
			}
			
			messages.add(message);
			
		}
		
		return messages;
		
	}
	

	@Override
	public int getCount(Source source) throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_MESSAGECOUNT_WITH_SOURCE));
			
			//Set component name
			preparedStatement.setString(1, source.getComponentName());
			
			//Set subcomponent name
			preparedStatement.setLong(2, poolId);
			// A source without a subcomponent is bound as a typed VARCHAR null.
			if(source.getSubcomponentName() != null) {
				preparedStatement.setString(2, source.getSubcomponentName());
			} else {
				preparedStatement.setNull(2, Types.VARCHAR);
			}
			
			preparedStatement.setLong(3, poolId);
			
			// The count query yields one row, and its value is read from the column named "count".
			ResultSet resultSet = preparedStatement.executeQuery();
			resultSet.next();
			
			return resultSet.getInt("count");
			
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
	}
	

	@Override
	public int getCount() throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_MESSAGECOUNT));
			// Only messages of this instance's pool are counted.
			preparedStatement.setLong(1, poolId);
			ResultSet resultSet = preparedStatement.executeQuery();
			resultSet.next();
			
			return resultSet.getInt("count");
			
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		} 
	}

	@Override
	public int getCount(File file) throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_MESSAGECOUNT_WITH_SOURCEFILE));
			preparedStatement.setString(1, file.getAbsolutePath());
			preparedStatement.setLong(2, poolId);
			ResultSet resultSet = preparedStatement.executeQuery();
			resultSet.next();
			
			return resultSet.getInt("count");
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		} 
	}

	@Override
	public Set<File> getSourceFiles() throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()) {
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_UNIQUE_SOURCEFILES));
			preparedStatement.setLong(1, poolId);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			Set<File> result = new HashSet<>();
			while(resultSet.next()) {
				// Each stored absolute path becomes a File again. The Set removes duplicates that
				// are equal as File objects.
				result.add(new File(resultSet.getString("source_file")));
			}
			return result;
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
	}
	
	@Override
	public Set<Source> getSources() throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()){
			Set<Source> sources = new HashSet<>();
			String sql = sqlProvider.getSql(SQL_SELECT_ALL_SOURCES);
			PreparedStatement preparedStatement = conn.prepareStatement(sql);
			preparedStatement.setLong(1, poolId);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			while(resultSet.next()) {
				String componentName = resultSet.getString("component_name");
				String subcomponentName = resultSet.getString("subcomponent_name");
				// Equal component and subcomponent pairs collapse in the Set only as far as Source
				// equality allows.
				Source source = ImportMessage.Source.getInstance(componentName, subcomponentName);
				sources.add(source);
			}
			
			return sources;
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
	}

	@Override
	public void clearPool() throws OperationFailedException {
		try(Connection conn = dataSource.getConnection()){
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_CLEAR_POOL));
			// The delete is scoped to this pool's id, and the id is kept, so the instance can keep
			// adding messages afterwards.
			preparedStatement.setLong(1, poolId);
			preparedStatement.execute();
		} catch (SQLException e) {
			// The failure is mailed and then rethrown to the caller.
			MailSender.sendErrorMail("DatabaseMessagePool.clearPool() failed "+e.toString());
			throw new OperationFailedException("DatabaseMessagePool.clearPool() failed", e);
		}
	}

	@Override
	public String toString() {
		return "DatabaseMessagePool[poolId="+poolId+"]";
	}
	
	
	

}
