package app.utils.settings;

import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

/**
 * Adapts a ThrowingRunnable to a ThrowingSupplier; get runs the task and always returns null.
 */
class LockedTask implements ThrowingSupplier {
  final ThrowingRunnable task;
  final PreferenceStore store;

  LockedTask(PreferenceStore store, ThrowingRunnable task) {
    this.store = store;
    this.task = task;
  }

  public Void runTask() throws Throwable {
    task.run();
    return null;
  }

  @Override
  public Object get() throws Throwable {
    return runTask();
  }
}
