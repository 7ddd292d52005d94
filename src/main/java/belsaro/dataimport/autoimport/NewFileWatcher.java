package belsaro.dataimport.autoimport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A class who recognizes new, importable files as they appear.
 */
class NewFileWatcher {
    /**
     * Keeps no state between polls. Every poll returns all matching files still present, so
     * callers must move handled files away.
     */
    private File pathToWatch;
    private Map<String, QueueItem.Category> filenames;
    private AllowedFilenameFilter filter;

    /**
     *
     * @param pathToWatch the directory this FileWatcher will watch for new files.
     * @param filenames A map of filenames and their category that the FileWatcher will recognize, only files with filenames specified in this parameter will be recognized
     */
    public NewFileWatcher(@NotNull File pathToWatch, @NotNull Map<String, QueueItem.Category> filenames) {
        this.pathToWatch = pathToWatch;
        // The keys are lowercased so that lookups with lowercased file names find them. Keys
        // differing only in case collapse into one entry.
        this.filenames = new HashMap<>(filenames.size());
        for (String key : filenames.keySet()){
            this.filenames.put(key.toLowerCase(), filenames.get(key));
        }
        filter = new AllowedFilenameFilter(filenames.keySet());
    }

    @NotNull
    public Map<File, QueueItem.Category> pollWatcher() {
        Map<File, QueueItem.Category> results = new HashMap<>();
        // listFiles returns null when the directory is missing or cannot be read. That case yields
        // an empty map.
        File[] files = pathToWatch.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                // The filter lowercases names the same way, so every accepted file has a category
                // here.
                results.put(file, filenames.get(file.getName().toLowerCase()));
            }
        }
        return results;
    }

    private class AllowedFilenameFilter implements FilenameFilter {
        private Set<String> allowedFilenames;

        public AllowedFilenameFilter(@NotNull Set<String> allowedFilenames) {
            this.allowedFilenames = new HashSet<>(allowedFilenames.size());
            for (String filename : allowedFilenames){
                this.allowedFilenames.add(filename.toLowerCase());
            }
        }

        @Override
        public boolean accept(File dir, String name) {
            return allowedFilenames.contains(name.toLowerCase());
        }
    }
}
