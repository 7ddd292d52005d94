/*
 * Loads named SQL text from classpath resources under sql/<subdirectory>/, where each subclass
 * fixes the subdirectory for one database dialect. A lookup tries the dialect folder first and
 * then falls back to sql/default/. If both miss, it sends an error mail and throws a
 * RuntimeException.
 */
package belsaro.database.sql;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import belsaro.utils.MailSender;

public abstract class AbstractSQLProvider implements SQLProvider {

    private static final String DEFAULT_SUBDIRECTORY = "default";

    private String subdirectory;

    public AbstractSQLProvider(String subdirectory) {
        this.subdirectory = subdirectory;
    }

    @Override
    public String getSql(String name) {
        try {
            return getSql(subdirectory, name);
        } catch (FileNotFoundException e) {
            try {
                return getSql(DEFAULT_SUBDIRECTORY, name);
            }
            catch (FileNotFoundException e1) {
                MailSender.sendErrorMail("No SQL defined for '" + name + "' in " + getClass().getSimpleName() + e1.toString());
                throw new RuntimeException("No SQL defined for '" + name + "' in " + getClass().getSimpleName());
            }
        }
    }

    private String getSql(String subdirectory, String name) throws FileNotFoundException {
        try {
            StringBuilder urlBuilder = new StringBuilder(128);

            // For the name "table/users/create_statement" and the subdirectory "h2", the path
            // becomes sql/h2/table/users/create_statement.sql. A name that already ends in .sql
            // gets no second suffix.
            urlBuilder.append("sql/").append(subdirectory).append("/").append(name);

            if (!name.endsWith(".sql")) {
                urlBuilder.append(".sql");
            }

            URL url = Resources.getResource(urlBuilder.toString());

            return Resources.toString(url, Charsets.UTF_8);
        } catch (IllegalArgumentException | IOException e) {
            throw new FileNotFoundException();
        }
    }

}
