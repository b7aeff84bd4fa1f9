/*
 * Adapts a void ThrowingRunnable2 into a ThrowingSupplier that runs the task and returns null, so
 * it fits runSynchronized.
 */
package app.utils.settings;

import app.utils.ThrowingRunnable2;
import app.utils.ThrowingSupplier;

class LockedTask implements ThrowingSupplier {
  final ThrowingRunnable2 task;
  final PreferenceStore store;

  LockedTask(PreferenceStore store, ThrowingRunnable2 task) {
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
