package belsaro.dataimport.messagepool;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import belsaro.dataimport.messages.ImportMessage;
import belsaro.dataimport.messages.ImportMessage.Source;
import belsaro.exceptions.OperationFailedException;

/**
 * Stores ImportMessages.
 */
public interface MessagePool {
    
    /**
     * Adds the message to the pool.
     * @param message must not be null.
     * @throws OperationFailedException 
     */
    public void addMessage(ImportMessage message) throws OperationFailedException;
    
    /**
     * Adds all messages to the pool.
     * @param messages must not be null.
     * @throws OperationFailedException 
     */
    public void addMessages(ImportMessage... messages) throws OperationFailedException;
    
    /**
     * Adds all messages to the pool.
     * @param messages must not be null.
     * @throws OperationFailedException 
     */
    public void addMessages(Collection<ImportMessage> messages) throws OperationFailedException;
    
    /**
     * Adds the message to the pool.
     * @param sourceFile the file of the import, may be null.
     * @param message must not be null.
     * @throws OperationFailedException 
     */
    public void addMessage(File sourceFile, ImportMessage message) throws OperationFailedException;
    
    /**
     * Adds all messages to the pool.
     * @param sourceFile the file of the import, may be null.
     * @param messages must not be null.
     * @throws OperationFailedException 
     */
    public void addMessages(File sourceFile, ImportMessage... messages) throws OperationFailedException;
    
    /**
     * Adds all messages to the pool.
     * @param sourceFile the file of the import, may be null.
     * @param messages must not be null.
     * @throws OperationFailedException 
     */
    public void addMessages(File sourceFile, Collection<ImportMessage> messages) throws OperationFailedException;
    
    /**
     * Returns all messages regarding the given file.
     * @param sourcefile the file which wrote the messages
     * @return all messages regardings the file 
     * @throws OperationFailedException 
     */
    public List<ImportMessage> getMessages(File sourcefile) throws OperationFailedException;

	/**
	 * Returns at most #messages regardings the file.
	 * @param sourcefile the file which wrote the messages
	 * @param messages the maximum number of messages to return
	 * @return at most messages regardings of the file 
	 * @throws OperationFailedException 
	 */
    public List<ImportMessage> getMessages(File sourcefile, int messages) throws OperationFailedException;
    
    /**
     * Returns all messages from a source.
     * @param source the source whose messages should be returned
     * @return all messages of the source
     */
    public List<ImportMessage> getMessages(Source source) throws OperationFailedException;
    
    /**
     * Returns at most #messages messages from a source.
     * @param source the source whose messages should be returned
     * @param messages the maximum number of messages to return
     * @return all messages of the source
     */
    public List<ImportMessage> getMessages(Source source, int messages) throws OperationFailedException;
    
    /**
     * Returns the number of messages in this pool, 
     * regardless of their source.
     * @return the number of messages in this pool
     */
    public int getCount() throws OperationFailedException;
    
    /**
     * Returns the number of messages in this pool regarding the given source.
     * @param source the source whose messages should be counted
     * @return the number of messages in this pool regarding the source
     */
    public int getCount(Source source) throws OperationFailedException;
    
    /**
     * Returns the number of messages in this pool from the given source file.
     * @param source the source file which produced the messages
     * @return the number of messages in this pool from the source file
     */
    public int getCount(File source) throws OperationFailedException;
    
    /**
     * Returns all source files of the messages in the pool.
     * @return all source files of the messages in the pool.
     */
    public Set<File> getSourceFiles() throws OperationFailedException;
    
    /**
     * Returns all sources of the messages in the pool.
     * @return all sources of the messages in the pool.
     */
    public Set<Source> getSources() throws OperationFailedException;
    
    /**
     * Removes all former entries from the message pool.
     * 
     */
    public void clearPool() throws OperationFailedException;

}
