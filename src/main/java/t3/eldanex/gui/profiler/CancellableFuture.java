package t3.eldanex.gui.profiler;

import java.util.concurrent.CompletableFuture;

import app.utils.NamedThread;

/**
 * Pairs a future with the thread running it so the work can be interrupted.
 */
public class CancellableFuture {
  private final CompletableFuture future;
  private NamedThread worker;

  public CancellableFuture(CompletableFuture future) {
    this.future = future;
  }

  public CancellableFuture(CompletableFuture future, NamedThread worker) {
    this.future = future;
    this.worker = worker;
  }

  /**
   * Without a worker thread, cancel does nothing.
   */
  public void cancel() {
    if (null != worker) {
      worker.interrupt();
    }
  }

  public CompletableFuture getFuture() {
    return future;
  }

  public boolean isFinished() {
    // A future with no worker is always reported as finished.
    return null == worker || future.isDone();
  }
}
