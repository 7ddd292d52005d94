package belsaro.exceptions;

/**
 * A checked failure of an operation (database access, import, export), usually wrapping the
 * exception that caused it.
 */
public class OperationFailedException extends Exception
{
    public OperationFailedException()
    {
        super();
    }

    public OperationFailedException(String message)
    {
        super(message);
    }

    public OperationFailedException(Throwable cause)
    {
        super(cause);
    }

    public OperationFailedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
