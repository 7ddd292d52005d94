/*
 * Warning-level import message; the text writer prints it as WARNING.
 */
package belsaro.dataimport.messages;

public class ImportWarning extends ImportMessage {
	public ImportWarning(Source source, String msg, String lines){
		super(source, msg, lines);
	}
}
