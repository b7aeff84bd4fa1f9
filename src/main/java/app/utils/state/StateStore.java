/*
 * Base for state stores: one writer thread runs queued FutureTasks in order and, whenever the
 * queue stays empty for POLL_TIMEOUT_SECONDS, writes out the manager's pending changes on its own.
 * syncState drains changes from StateManager and turns each one into saveState or removeState,
 * which subclasses implement along with loadAll and deleteAll. loadFile and saveFile hold the
 * shared read and write path through serialize and deserialize, which subclasses may wrap. start
 * must be called before any queued task runs.
 */
package app.utils.state;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.NestedMap;

abstract class StateStore {
  private final StateManager manager;
  private final NamedThread writer = new NamedThread(this::runWriter, "StateWriter");
  private final BlockingQueue tasks = new LinkedBlockingQueue();
  private static final int POLL_TIMEOUT_SECONDS = 3;
  private boolean loadFailed = false;

  public StateStore(StateManager manager) {
    this.manager = manager;
  }

  public void start() {
    writer.start();
  }

  /**
   * join waits at most 3000 ms (3 s × 1000), after which stop returns whether or not the writer
   * has ended.
   */
  public void stop() {
    writer.interrupt();
    tasks.add(new FutureTask(() -> null));

    try {
      writer.join(POLL_TIMEOUT_SECONDS * 1000);
    } catch (InterruptedException e) {
      // ignore
    }
  }

  @SuppressWarnings("unchecked")
  private void runWriter() {
    while (true) {
      try {
        FutureTask task = (FutureTask)tasks.poll(
            POLL_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // A failing task or sync is logged and the loop goes on; only an interrupt while polling
        // ends it.
        try {
          if (task != null) {
            task.run();
          } else {
            syncState();
          }
        } catch (Exception e) {
          Logger.error(e);
        }

      } catch (InterruptedException e) {
        break;
      }
    }
  }

  public FutureTask scheduleFlush() {
    FutureTask task = new FutureTask(() -> {
      syncState();
      return null;
    });

    tasks.add(task);
    return task;
  }

  /**
   * Blocks for up to 3 s on the queued sync; because the queue is FIFO, earlier tasks run first.
   * An interrupt, failure or timeout is only logged, so flush can return before the write happens.
   */
  public void flush() {
    try {
      scheduleFlush().get(POLL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      Logger.error(e);
    }
  }

  @SuppressWarnings("unchecked")
  private void syncState() {
    // Each Pair holds an id and its state; a null state means removal, e.g. ("x", null) calls
    // removeState("x").
    List<Pair> pairs = (List<Pair>) (List) manager.drainChanges();

    for (Pair pair : pairs) {
      String id = (String) pair.getFirst();
      AppState state = (AppState) pair.getSecond();

      if (state != null) {
        saveState(state);
      } else {
        removeState(id);
      }
    }
  }

  /**
   * Returns null after logging if reading or parsing fails, or if the state's id is missing or
   * differs from the file name.
   */
  protected AppState loadFile(Path file) {
    Logger.debug("loading state file {}", file.getFileName().toString());

    byte[] data;
    try {
      data = Files.readAllBytes(file);
    } catch (IOException e) {
      Logger.error(e, String.format("file %s skipped", file));
      return null;
    }

    AppState state = null;

    try {
      state = deserialize(data);
    } catch (Exception e) {
      Logger.error(e);
    }

    if (state == null) {
      return null;
    }

    String id = state.getId();
    if (id == null) {
      Logger.error(String.format(
          "missing state id, file %s skipped", file));
      return null;
    } else if (!id.equals(file.getFileName().toString())) {
      Logger.error(String.format(
          "state id mismatch, file %s skipped", file));
      return null;
    }

    return state;
  }

  protected void saveFile(Path file, AppState state) {
    byte[] data = serialize(state);
    // Null bytes from serialize mean the state is not written.
    if (data == null) {
      return;
    }

    Logger.debug("saving state {0} to file {1}", state, file.getFileName().toString());

    try {
      Files.write(file, data);
    } catch (IOException e) {
      Logger.error(e);
    }
  }

  protected byte[] serialize(AppState state) {
    return state.getData().toXmlBytes();
  }

  protected AppState deserialize(byte[] data) {
    return StateRegistry.create(NestedMap.fromXmlBytes(data));
  }

  protected void setLoadFailed(boolean loadFailed) {
    this.loadFailed = loadFailed;
  }

  public boolean isLoadFailed() {
    return loadFailed;
  }

  protected abstract Map loadAll();
  protected abstract void saveState(AppState state);
  protected abstract void removeState(String id);
  protected abstract void deleteAll();

}
