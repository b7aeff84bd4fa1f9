/*
 * Runs submitted Runnables on a shared daemon thread pool, so that of the tasks still waiting,
 * only the most recent one is executed. Each submission replaces the pending slot and cancels the
 * Future of the task it displaces. A worker takes whatever is in the slot under the lock, runs it,
 * completes or fails its Future, and then looks again.
 */
package t3.utils.ops;

import com.mongodb.internal.thread.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.exception.NullArgumentException;

public class LatestTaskRunner {
  private static final ExecutorService EXECUTOR =
      Executors.newCachedThreadPool(
          new DaemonThreadFactory("3T." + LatestTaskRunner.class.getSimpleName()));

  private final Object lock = new Object();
  /**
   * Holds at most one PendingTask that has not started yet.
   */
  private final AtomicReference pending = new AtomicReference();

  private void runLatest() {
    synchronized (lock) {
      // Taking and clearing the slot under the same lock as submitLatest means a task is claimed
      // by exactly one worker.
      PendingTask task = (PendingTask) pending.getAndSet(null);
      if (task == null) return;

      try {
        task.action.run();
        task.result.complete(null);
      } catch (Exception e) {
        task.result.completeExceptionally(e);
      }
    }

    // Called again outside the lock to pick up a task submitted while the previous one ran; it
    // stops once the slot is empty.
    runLatest();
  }

  public Future submitLatest(Runnable runnable) {
    if (runnable == null) throw new NullArgumentException();

    PendingTask task = new PendingTask(runnable);
    synchronized (lock) {
      PendingTask previous = (PendingTask) pending.getAndSet(task);
      // cancel(false) only marks the displaced Future as cancelled; that runnable never runs
      // because it is no longer in the slot.
      if (previous != null) previous.result.cancel(false);

      // One worker is submitted per call, and extra workers find the slot empty and return at
      // once.
      EXECUTOR.submit(this::runLatest);
    }
    return task.result;
  }
}
