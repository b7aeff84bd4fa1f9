package t3.utils.ops;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/** Limits how many tasks hold a handle at the same time. Further tasks wait in a queue until a
 * handle is released.
 */
public class RateLimiter {
  private final Object lock = new Object();
  private final int maxActive;
  /**
   * Handles currently in use; its size never exceeds maxActive.
   */
  private Set active = new HashSet();
  private Queue waiting = new ArrayDeque();

  public RateLimiter(int maxActive) {
    if (maxActive <= 0) throw new IllegalArgumentException("Out of range.");
    this.maxActive = maxActive;
  }

  /**
   * Creates a rate limiter that hands each task and its handle to the given dispatcher.
   */
  public static RateLimiter ofDispatcher(int maxActive, BiConsumer dispatch) {
    return new CallbackThrottle(maxActive, dispatch);
  }

  /**
   * Creates a rate limiter that dispatches actions enqueued to UI thread.
   */
  public static RateLimiter forDisplay(int maxActive, Display display) {
    Preconditions.checkNotNull(display);

    return ofDispatcher(
        maxActive,
        (BiConsumer<TaskHandle, Consumer>)
            (handle, consumer) -> {
              // Tasks for a disposed display are dropped without running.
              if (display.isDisposed()) return;
              display.asyncExec(() -> consumer.accept(handle));
            });
  }

  /**
   * Creates rate limited job runner with given executor service.
   */
  public static RateLimiter forExecutor(int maxActive, ExecutorService service) {
    Preconditions.checkNotNull(service);

    return ofDispatcher(
        maxActive,
        (BiConsumer<TaskHandle, Consumer>)
            (handle, consumer) -> service.submit(() -> consumer.accept(handle)));
  }

  protected void dispatch(TaskHandle handle, Consumer task) {
    task.accept(handle);
  }

  public void enqueue(Consumer task) {
    Preconditions.checkNotNull(task);

    TaskHandle handle = null;

    synchronized (lock) {
      if (active.size() >= maxActive) {
        // A queued task gets no handle until some handle is released. Waiting tasks start in the
        // order they were enqueued.
        waiting.add(task);
        Logger.debug("Rate limit reached.");
        return;
      }

      handle = acquireHandle();
    }

    // Dispatch runs outside the lock, so a slow dispatcher does not block other enqueue or release
    // calls.
    dispatch(handle, task);
  }

  /**
   * Shared by every limiter; ThrottleHandle numbers its handles from it.
   */
  static AtomicLong nextSequence = new AtomicLong(0);

  private TaskHandle acquireHandle() {
    final TaskHandle handle = new ThrottleHandle(this);
    handle.onAcquired();
    active.add(handle);
    return handle;
  }

  /**
   * The freed slot goes straight to the oldest waiting task with a new handle. While tasks wait,
   * the number of active handles stays at the limit.
   */
  public void release(TaskHandle handle) {
    Preconditions.checkNotNull(handle);
    Consumer task = null;
    TaskHandle queuedHandle = null;

    synchronized (lock) {
      // Releasing a handle twice, or one from another limiter, throws here.
      if (!active.contains(handle)) throw new IllegalStateException("Handle is not valid (anymore).");
      active.remove(handle);

      if (!waiting.isEmpty()) {
        task = (Consumer) waiting.poll();
        queuedHandle = acquireHandle();
      }
    }

    if (task != null) {
      dispatch(queuedHandle, task);
    }
  }
}
