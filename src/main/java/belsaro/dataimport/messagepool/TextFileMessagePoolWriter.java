/*
 * Writes a message pool to a plain text file: a heading for each source file in the pool, then one
 * line per message giving its level, its lines and its text. An output file must be set before
 * write runs, either through the constructor or through setOutputFile. Both check the path the
 * same way. write creates missing parent folders and opens the file, replacing any old content.
 * writePool and writeMessageList then stream into one shared buffered writer. A failure while
 * reading the pool or writing the file sends an error mail and is rethrown as
 * WritingFailedException.
 */
package belsaro.dataimport.messagepool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.dataimport.messages.ImportWarning;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;

public class TextFileMessagePoolWriter implements MessagePoolWriter {
	/**
	 * Stays null after the no-argument constructor until setOutputFile is called; write needs it
	 * set.
	 */
	@Nullable private File outputFile;

	public TextFileMessagePoolWriter() {}

	/**
	 * Rejects only a path that already exists as a directory; a path that does not exist yet is
	 * accepted.
	 */
	public TextFileMessagePoolWriter(@NotNull File outputFile) throws NullPointerException, IllegalArgumentException {
		assertOutputFileIsValid(outputFile);
		this.outputFile = outputFile;
	}

	@Override
	public void write(@NotNull MessagePool pool) throws WritingFailedException {
		// getParentFile is null for a bare name such as "report.txt", so the file lands in the
		// working directory and no folder is created.
		File parent = outputFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		// try-with-resources closes the writer, and with it the FileWriter, on success and on
		// failure.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
			writePool(pool, writer);

			writer.flush();
		} catch (OperationFailedException e) {
			MailSender.sendErrorMail("Could not read source messagepool " + e.toString());
			throw new WritingFailedException("Could not read source messagepool");
		} catch (IOException e) {
			MailSender.sendErrorMail("Could not write to outputFile " + e.toString());
			throw new WritingFailedException("Could not write to outputFile", e);
		}
	}

	private void writePool(MessagePool pool, BufferedWriter writer) throws OperationFailedException, IOException {
		// One builder is reused for every message line across all files and is cleared before each
		// line.
		StringBuilder stringBuilder = new StringBuilder(1024);
		for (File file : pool.getSourceFiles()) {
			// Each section starts with two blank lines, the quoted file name and a dashed rule,
			// e.g. "File 'a.csv'".
			writer.write(String.format("\n\nFile '%s'\n------------------\n", file.getName()));

			List<ImportMessage> messages = pool.getMessages(file);
			writeMessageList(writer, messages, stringBuilder);
		}

		writer.newLine();
	}

	private void writeMessageList(
			BufferedWriter writer,
			List<ImportMessage> messages,
			StringBuilder stringBuilder
	) throws IOException {
		for (ImportMessage message : messages) {
			stringBuilder.setLength(0);
			// The level follows the subclass: ImportError gives ERROR, ImportWarning gives
			// WARNING, and anything else, ImportInfo included, gives INFO.
			if (message instanceof ImportError) {
				stringBuilder.append("ERROR");
			} else if (message instanceof ImportWarning) {
				stringBuilder.append("WARNING");
			} else {
				stringBuilder.append("INFO");
			}

			stringBuilder.append(" (line ")
				.append(message.getLines())
				.append(") - ")
				.append(message.getMessage())
				.append("\n");

			writer.write(stringBuilder.toString());
		}
	}

	public void setOutputFile(@NotNull File outputFile) throws IllegalArgumentException {
		assertOutputFileIsValid(outputFile);
		this.outputFile = outputFile;
	}

	private void assertOutputFileIsValid(File outputFile) {
		// A missing path or an existing regular file passes; write later overwrites such a file.
		if (outputFile.exists() && outputFile.isDirectory()) {
			throw new IllegalArgumentException("outputFile points to an existing directory");
		}
	}
}
