/*
 * Persists a list of name/location pairs as a zip archive with one XStream-serialized entry, in a
 * folder named git under the app home directory. Callers change the list returned by
 * getLocalRepositories in place and then call saveRepositories. loadRepositories clears the list
 * and replaces it from disk. I/O and parse failures are logged, never thrown.
 */
package app.repo;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.pmw.tinylog.Logger;

import app.utils.XStreamFactory;
import app.utils.AppPaths;

/**
 * Keeps track of the locations of local git repositories.
 * Saves/restores them as a zipped XML file.
 */
public enum LocalRepositoryStore {
    INSTANCE;   // Singleton

    /**
     * Resolved when the enum is first used; a null home app dir throws NullPointerException at
     * that point.
     */
    private final Path repoPath = Paths.get(Objects.requireNonNull(AppPaths.getHomeAppDir()).toString(), "git");
    private static final String fileName = "localRepositories";

    public List<Pair<String, String>> getLocalRepositories() {
        // Returns the live list, not a copy. After a successful loadRepositories a different list
        // is held, so references taken earlier go stale.
        return localRepositories;
    }

    private List<Pair<String, String>> localRepositories = new ArrayList<>();

    public void saveRepositories() {
        try {
            if (!Files.exists(repoPath)) {
                Files.createDirectories(repoPath);
            }
            try (ZipOutputStream stream =
                         new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(repoPath.toString(), fileName)))))
            {
                XStream xStream = XStreamFactory.createXStream();

                stream.putNextEntry(new ZipEntry("3t.localRepositories"));
                // XStream writes straight into the single zip entry, and closing the stream
                // finishes both the entry and the archive.
                xStream.toXML(localRepositories, stream);
            }
        } catch (IOException e) {
            Logger.error(e, "Failed to write local repositories path to file");
        }
    }

    public void loadRepositories() {
        // Cleared first, so a missing or unreadable file leaves the list empty.
        localRepositories.clear();
        if (Files.notExists(Paths.get(repoPath.toString(), fileName))) {
            Logger.info("Local repositories path file does not exist: " + repoPath);
            return;
        }

        try (InputStream stream =
                     new BufferedInputStream(Files.newInputStream(Paths.get(repoPath.toString(), fileName))))
        {
            XStream xStream = XStreamFactory.createXStream();
            ZipInputStream zipStream = new ZipInputStream(stream);

            ZipEntry zipEntry = zipStream.getNextEntry();
            // Only the first entry is read. An empty archive gives null here, and the resulting
            // exception is logged like any other.
            if (zipEntry.getName().equals("3t.localRepositories")) {
                localRepositories = (List<Pair<String, String>>) xStream.fromXML(zipStream);
            } else {
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            Logger.error(e, "Failed to load Local repositories path file (unable to load file)");
        }
    }
}
