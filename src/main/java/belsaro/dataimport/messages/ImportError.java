/*
 * Error-level import message; the text writer prints it as ERROR.
 */
package belsaro.dataimport.messages;

public class ImportError extends ImportMessage {
	public ImportError(Source source, String msg, String lines){
		super(source, msg, lines);
	}
}
