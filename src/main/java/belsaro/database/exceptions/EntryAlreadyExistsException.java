/*
 * Checked exception that carries no message or extra data of its own.
 */
package belsaro.database.exceptions;

public class EntryAlreadyExistsException extends Exception {

}
