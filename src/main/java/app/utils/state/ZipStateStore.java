/*
 * Keeps each state as one entry, named by its id, in a zip archive opened through the JDK zip
 * filesystem and guarded by an exclusive lock file beside it. Each load, save or remove opens the
 * archive, does its work and closes it again in a finally block. While the lock isn't held,
 * loading returns an empty map and saving, removing and deleteAll log and do nothing.
 */
package app.utils.state;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.ExclusiveFileLock;
import app.utils.TextUtils2;

class ZipStateStore extends PathStateStore {
  private ExclusiveFileLock lock = null;

  public ZipStateStore(Path path, StateManager manager) {
    super(path, manager);
  }

  @Override
  protected boolean acquireLock() {
    try {
      // The lock file is the archive path plus ".lock"; any failure to open it leaves storage
      // disabled.
      lock = ExclusiveFileLock.open(
          new File(getPath().toAbsolutePath() + ".lock"), 0,
          StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
    } catch (Exception e) {
      Logger.error(e);
      return false;
    }

    return lock != null;
  }

  @Override
  public Map loadAll() {
    // loadFailed is reset first and set only when a validly named entry fails to load; wrongly
    // named entries are logged and skipped without setting it.
    setLoadFailed(false);

    Map map = new HashMap();

    FileSystem zip = openFileSystem();
    if (zip == null) {
      return map;
    }

    try {
      for (Path root : zip.getRootDirectories()) {
        Files.list(root).forEach(file -> {
          String fileName = file.getFileName().toString();
          if (TextUtils2.isPascalCaseOrUuid(fileName)) {
            AppState state = loadFile(file);
            if (state != null) {
              map.put(state.getId(), state);
              Logger.debug("loaded state {0} from disk", state);
            } else {
              setLoadFailed(true);
            }
          } else {
            Logger.error("invalid file name, file {} skipped", fileName);
          }
        });
      }
    } catch (IOException e) {
      Logger.error(e, "unable to traverse application state file");
    } finally {
      closeFileSystem(zip);
    }

    return map;
  }

  @Override
  public void saveState(AppState state) {
    FileSystem zip = openFileSystem();
    if (zip == null) {
      return;
    }

    // The entry name is the state id, which matches the id check in loadFile.
    Path file = zip.getPath(state.getId());

    try {
      saveFile(file, state);
    } finally {
      closeFileSystem(zip);
    }
  }

  @Override
  public void removeState(String id) {
    FileSystem zip = openFileSystem();
    if (zip == null) {
      return;
    }

    Logger.debug("removing state {0} from disk", id);
    try {
      Path file = zip.getPath(id);
      if (Files.exists(file)) {
        Files.delete(file);
      }
    } catch (IOException e) {
      Logger.error(e);
    } finally {
      closeFileSystem(zip);
    }
  }

  @Override
  public void deleteAll() {
    if (!isLocked()) {
      Logger.debug("application state storage is disabled, requires exclusive access");
      return;
    }

    Logger.debug("removing application state file");
    try {
      // Removes the whole archive file, not just its entries.
      Files.delete(getPath());
    } catch (IOException e) {
      Logger.error(e);
    }
  }

  private FileSystem openFileSystem() {
    if (!isLocked()) {
      Logger.debug("application state storage is disabled, requires exclusive access");
      return null;
    }

    // A jar: URI over the file lets FileSystems open it as a zip, and "create" makes an empty
    // archive if none exists.
    URI uri = URI.create(
        "jar:" + getPath().toFile().toURI().toString());

    try {
      return FileSystems.newFileSystem(uri, ImmutableMap.of("create", "true"));
    } catch (IOException e) {
      Logger.error(e, "unable to open application state file");
    }

    // If the archive exists but can't be opened, it is deleted and created empty, which loses
    // every stored state; null is returned when that also fails or when no file existed.
    if (Files.exists(getPath())) {
      try {
        Files.delete(getPath());
        return FileSystems.newFileSystem(uri, ImmutableMap.of("create", "true"));
      } catch (IOException e2) {
        Logger.error(e2, "unable to create application state file");
      }
    }

    return null;
  }

  private void closeFileSystem(FileSystem fs) {
    try {
      fs.close();
    } catch (IOException e) {
      // ignore
    }
  }

}
