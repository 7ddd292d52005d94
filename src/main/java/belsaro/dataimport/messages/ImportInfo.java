/*
 * Info-level import message; the text writer labels it INFO.
 */
package belsaro.dataimport.messages;

public class ImportInfo extends ImportMessage {
	public ImportInfo(Source source, String msg, String lines){
		super(source, msg, lines);
	}
}
