/*
 * Stores each state as its own file, named by the state's id, inside a directory that must be held
 * under an exclusive lock. acquireLock creates the directory if needed and opens the lock. Every
 * later read, write and delete goes through stateDirectory, which returns null while isLocked() is
 * false, so those calls then do nothing. loadAll reads the files whose names pass the
 * PascalCase-or-UUID check, and it deletes any file that fails to load.
 */
package app.utils.state;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import app.utils.ExclusiveFileLock;
import app.utils.TextUtils2;

/**
 * Persists state as one file per state in an exclusively locked directory.
 *
 */
class LockedFileStateStore extends PathStateStore {
    /**
     * Lock on state storage directory.
     */
    private ExclusiveFileLock fileLock;

    public LockedFileStateStore(Path stateDirectory, StateManager manager) {
        super(stateDirectory, manager);
    }

    @Override
    protected boolean acquireLock() {
        File managedDir = ensureDirectory();
        if (managedDir == null) {
            return false;
        }

        // lock the directory
        try {
            // An exception or a null lock both leave the store unlocked, so stateDirectory later
            // returns null for every operation.
            fileLock = ExclusiveFileLock.open(managedDir, 0L);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }

        return fileLock != null;
    }

    @Override
    public Map<String, AppState> loadAll() {
        // The flag is reset on each load, and a single unreadable file sets it again.
        setLoadFailed(false);

        Map<String, AppState> readPojos = new HashMap<>();
        stateFiles().forEach(file -> {
            AppState appState = loadFile(file);
            if (appState != null) {
                // Keyed by the id held inside the state, not the file name, so two files with the
                // same inner id keep only the later one.
                readPojos.put(appState.getId(), appState);
                Logger.debug("loaded state {0} from disk", appState);
            } else {
                setLoadFailed(true);

                // don't keep the state file as it is damaged
                if (Files.exists(file)) {
                    try {
                        Files.delete(file);
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                }
            }
        });

        return readPojos;
    }

    private Stream<Path> stateFiles() {
        File managedDir = stateDirectory();
        if (managedDir == null) {
            return Stream.empty();
        }

        // The listing is not recursive and has no extension filter. The name check is the same one
        // saveOwnState applies to ids, so stray files are ignored.
        return FileUtils.listFiles(managedDir, null, false)
                .stream()
                .filter(f -> f.isFile() && TextUtils2.isPascalCaseOrUuid(f.getName()))
                .map(File::toPath);
    }

    @Override
    public void saveState(AppState state) {
        File managedDir = stateDirectory();
        if (managedDir == null) {
            return;
        }

        // The id is used verbatim as the file name, so saving the same id again targets the same
        // file.
        saveFile(Paths.get(managedDir.getAbsolutePath(), state.getId()), state);
    }

    @Override
    public void removeState(String id) {
        File managedDir = stateDirectory();
        if (managedDir == null) {
            // not mutexed, state files not deleted
            return;
        }

        Logger.debug("removing state {0} from disk", id);

        Path stateFile = Paths.get(managedDir.getAbsolutePath(), id);
        try {
            // A missing file is not an error, and a failed delete is only logged.
            if (Files.exists(stateFile)) {
                Files.delete(stateFile);
            }
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    @Override
    protected void deleteAll() {
        Logger.debug("deleting all state files from disk");

        stateFiles().forEach(file -> {
            try {
                Files.delete(file);
            } catch (IOException e) {
                // Failures are logged at debug level only, and the remaining files are still
                // attempted.
                Logger.debug(e);
            }
        });
    }

    private File stateDirectory() {
        if (!isLocked()) {
            Logger.debug("application state storage is disabled, requires exclusive access");
            return null;
        }

        return ensureDirectory();
    }

    private File ensureDirectory() {
        File stateDir = getPath().toFile();

        // A non-directory at the path yields null, which acquireLock turns into false. Otherwise
        // createDirectories also creates missing parents.
        if (!stateDir.isDirectory()) {
            if (stateDir.exists()) {
                Logger.error("{0} already exists and is not a directory", stateDir);
                return null;
            }

            try {
                stateDir = Files.createDirectories(getPath()).toFile();
            } catch (IOException e) {
                Logger.error(e);
                return null;
            }
        }

        return stateDir;
    }
}
