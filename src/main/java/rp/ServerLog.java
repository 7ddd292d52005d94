package rp;

import javax.swing.JTextArea;

import view.MainWindow;

public class ServerLog {
	public final static int LOG_DOCUMENT = 0;
	public final static int LOG_DEBUG = 1;
	public final static int LOG_RELEASE = 2;	
	static int logMode = LOG_RELEASE;
	
	public static void write(String string) {
		print(string,logMode);
	}
	
	public static void write(String string, int mode) {	
		if(mode >= logMode) {
			if(textarea != null) {
				textarea.append(string + "\n");
			}
			if(mainWindow != null) {
				mainWindow.scrollLogAreaToBottom();
			}
		}		
	}

	public static void print(String string, int mode) {
		if(mode == logMode) {
			if(textarea != null) {
				textarea.append(string + "\n");
			}
			if(mainWindow != null) {
				mainWindow.scrollLogAreaToBottom();
			}
		}
	}

	/**
	 * Iterates over the byte array; currently prints nothing.
	 * @param label 
	 * @param b byte array
	 */
	public static void write(String label, byte[] b) {
		for(int i = 0; i < b.length; i++) {
		}
	}
	
	/**
	 * Byte array output in given log mode
	 * @param label text
	 * @param b byte array
	 * @param mode log mode
	 */
	public static void write(String label, byte[] b, int mode) {
		if (mode >= logMode) {
			write(label, b);
		}
	}
	
	public static JTextArea textarea;
	public static MainWindow mainWindow;
}
