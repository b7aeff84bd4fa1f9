/*
 * Store bound to a file path that tries once, in its constructor, to take an exclusive lock; a
 * failure is logged and kept, and subclasses check isLocked to disable storage.
 */
package app.utils.state;

import java.nio.file.Path;

import org.pmw.tinylog.Logger;

abstract class PathStateStore extends StateStore {
  private final Path path;
  private final boolean locked;

  public PathStateStore(Path path, StateManager manager) {
    super(manager);
    this.path = path;

    locked = acquireLock();
    if (!locked) {
      Logger.error("application state storage is disabled," +
          " another instance of application is already running");
    }
  }

  protected Path getPath() {
    return path;
  }

  protected boolean isLocked() {
    return locked;
  }

  protected abstract boolean acquireLock();
}
