package t3.utils.ops;

/** Handle of a task that was dispatched by a {@link RateLimiter}. */
public interface TaskHandle {
  /** Called by {@link RateLimiter} when the handle is taken, before the task is dispatched. */
  void onAcquired();

  /**
   * Must be called when the task is done to release the handle. Until then the handle counts as
   * active in its rate limiter.
   */
  void release();

  /**
   * The description allows the submitting code to tag the handle with context information.
   */
  void setDescription(String s);

  /**
   * In ThrottleHandle this is null until setDescription is called.
   */
  String getDescription();

  /** Returns the sequence number the handle got when it was created. */
  long getSequenceNumber();
}
