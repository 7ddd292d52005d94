/*
 * Copies the import file unchanged into a zip archive at the path in Constants.RUECK_ASC_ZIP_FILE,
 * stored as one entry named RUECK.ASC. Loading, validation and cleanup do nothing, so the whole
 * import happens in onImport.
 */
package belsaro.dataimport.importer.notdeliveredfileimporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import belsaro.ApplicationPreferences;
import belsaro.Constants;
import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractCsvImporter;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;

public class NotDeliveredFileImporter2 extends AbstractCsvImporter {

	public NotDeliveredFileImporter2(DataSource dataSource,
			SQLProvider sqlProvider, ApplicationPreferences applicationPreferences, File file) {
		// No validation constraints are passed, which fits onValidate returning an empty list.
		super(dataSource, sqlProvider, applicationPreferences, file, new ImportValidationConstraint[0]);
	}

	@Override
	protected void onLoad() throws OperationFailedException {

	}

	@Override
	protected List<ImportMessage> onValidate() throws OperationFailedException {
		return Collections.emptyList();
	}

	@Override
	protected void onImport(AbstractImporter.ImportPolicy policy)
			throws OperationFailedException {

		byte[] buffer = new byte[1024];
		FileInputStream in = null;
		FileOutputStream fos = null;

		try {
			File source_file = getFile();
			in = new FileInputStream(source_file);
			File destination_file = new File(Constants.RUECK_ASC_ZIP_FILE);
			if(!destination_file.exists()){
				destination_file.createNewFile();
			}
			// An existing archive is overwritten, because FileOutputStream truncates the file it
			// opens.
			fos = new FileOutputStream(destination_file);
			ZipOutputStream zos = new ZipOutputStream(fos);
			ZipEntry ze = new ZipEntry("RUECK.ASC");
			zos.putNextEntry(ze);

			int len;
			// read returns -1 at end of file, which ends the loop; each pass writes only the len
			// bytes actually read.
			while ((len = in.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}

			in.close();

			zos.closeEntry();

			zos.close();
			fos.close();
		} catch (Throwable t) {
			throw new OperationFailedException(t);
		} finally {
			// These close the streams again if an earlier step threw before reaching its own
			// close.
			closeQuietly(in);
			closeQuietly(fos);
		}
	}

	@Override
	protected void onCleanup() {

	}

}
