package belsaro.dataimport.autoimport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts a name only if it is in the allowed set, ignoring the candidate's case, and only inside
 * the given directory.
 */
public class ImportableFilenameFilter implements FilenameFilter {
    private Set<String> acceptedFileNames;
    @NotNull
    private File autoimportDirectory;

    /**
     * @param autoimportDirectory The directory this filter will filter files for
     * @param allowedFilenames a list of file names which will be accepted as valid names for importable files
     */
    ImportableFilenameFilter(@NotNull File autoimportDirectory, @NotNull String... allowedFilenames) {
        acceptedFileNames = new HashSet<>();
        this.autoimportDirectory = autoimportDirectory;
        // Names are stored lowercased, as accept lowercases the candidate before looking it up.
        for (String allowedFilename : Arrays.asList(allowedFilenames)) {
            acceptedFileNames.add(allowedFilename.toLowerCase());
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        // The paths are compared as absolute paths, so a relative and an absolute form of the same
        // directory are treated as equal.
        boolean isInAutoimportDirectory = autoimportDirectory.getAbsolutePath().equals(dir.getAbsolutePath());
        return acceptedFileNames.contains(name.toLowerCase()) && isInAutoimportDirectory;
    }
}
