/*
 * Pairs a load's CompletableFuture with the optional worker thread that produces it, so the load
 * can be interrupted and polled; without a worker, cancel does nothing and isFinished always
 * reports true.
 */
package t3.eldanex.gui.profiler;

import java.util.concurrent.CompletableFuture;

import app.utils.NamedThread;

public class CancellableFuture {
  private final CompletableFuture<LoadResult> future;
  private NamedThread worker;

  public CancellableFuture(CompletableFuture<LoadResult> future) {
    this.future = future;
  }

  public CancellableFuture(CompletableFuture<LoadResult> future, NamedThread worker) {
    this.future = future;
    this.worker = worker;
  }

  public void cancel() {
    if (null != worker) {
      worker.interrupt();
    }
  }

  public CompletableFuture<LoadResult> getFuture() {
    return future;
  }

  public boolean isFinished() {
    return null == worker || future.isDone();
  }
}
