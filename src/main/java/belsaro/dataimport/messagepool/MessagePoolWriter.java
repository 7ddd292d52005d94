package belsaro.dataimport.messagepool;

import belsaro.exceptions.OperationFailedException;

/**
 * Writes the messages of a {@link MessagePool}.
 */
public interface MessagePoolWriter {
	
	/**
	 * Writes the messages of a {@link MessagePool}.
	 * The output is determined by the specific implementation.
	 * @param messagePool the message pool
	 * @throws WritingFailedException
	 */
	public void write(MessagePool messagePool) throws WritingFailedException;
	
	/**
	 * This exception represents an error that occurred while running a {@link MessagePoolWriter}.
	 */
	public static class WritingFailedException extends OperationFailedException {
		
		/**
		 * Because this extends OperationFailedException, callers that catch the wider type also
		 * catch writer failures.
		 */
		public WritingFailedException(String message) {
			super(message);
		}

		public WritingFailedException(String message, Throwable cause) {
			super(message, cause);
		}		
	}

}
