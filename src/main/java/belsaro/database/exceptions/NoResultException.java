/*
 * Checked exception, built with or without a message, that adds no fields.
 */
package belsaro.database.exceptions;

public class NoResultException extends Exception {

    public NoResultException() {
        super();
    }

    public NoResultException(String msg) {
        super(msg);
    }
}
