/*
 * Keeps the list of tracked operations, creates them from TaskBuilder settings, and tells each
 * registered OperationListener when one is added, updated or removed. Cancelling a task walks its
 * subtasks first and may then climb to its parent. Removing a task stops it before dropping it.
 * Loops here and in callers iterate over the copy returned by getTasks, not the live list.
 */
package t3.utils.ops;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.StatusSink;
import t3.utils.operations.ui.OperationTreeView;
import t3.utils.widgets.SwtUtils;

public class OperationController implements Cloneable {
  // list has no internal synchronization
  private final ArrayList tasks = new ArrayList();
  private final Consumer onRemoved;
  private final List listeners = new ArrayList();
  private OperationTreeView view;

  public OperationController(Consumer onRemoved) {
    this.onRemoved = onRemoved;
  }

  public TaskBuilder createTaskBuilder() {
    return new TaskBuilder(this);
  }

  /** A builder for the status of a view's operation that is also shown in the operations view. */
  public t3.utils.operations.OperationStatus.Builder newStatus() {
    return new t3.utils.operations.OperationStatus.Builder(this);
  }

  ElapsedTimer buildTask(TaskBuilder builder) {
    ElapsedTimer task =
        new ElapsedTimer(
            this,
            builder.parent,
            builder.name,
            builder.description,
            builder.statusSink,
            builder.cancellable,
            builder.styles,
            builder.totalWork,
            builder.onSuccess,
            builder.onFailure,
            builder.onCancel,
            builder.userData);
    // New tasks go to the front, so getTasks lists the newest first.
    tasks.add(0, task);

    // Added events are posted to the display thread, while updated and removed events call
    // listeners directly on the caller's thread.
    notifyListeners(
        (Consumer<OperationListener>)
            (e) -> SwtUtils.asyncExecOnDisplay(() -> e.onTaskAdded(task)));

    return task;
  }

  public void notifyUpdated(ElapsedTimer task) {
    notifyListeners((Consumer<OperationListener>) (e) -> e.onTaskUpdated(task));
  }

  /**
   * checkChildren is true only for the first call and when climbing to a parent, while subtasks
   * get false so they never walk back up. A task that is not cancellable ends the walk, leaving
   * its subtasks and parent untouched.
   */
  private void cancelTree(ElapsedTimer task, boolean checkChildren) {
    if (task == null) return;
    if (!task.isCancellable()) return;

    for (ElapsedTimer t : task.getSubTasks()) {
      cancelTree(t, false);
    }

    // onRemoved runs for every cancellable task reached, before its status changes.
    onRemoved.accept(task);

    // Only a pending task is marked cancelled; a running one keeps its status unless the parent
    // check below fails it.
    if (task.getStatus() == OperationStatus.PENDING) {
      task.setCancelled("", new Exception("Cancelled"));
    }

    // When the parent fails on cancel, a task still running or pending is set to failed instead.
    if (null != task.getParent() && task.getParent().failsOnCancel()) {
      if (task.getStatus() == OperationStatus.RUNNING || task.getStatus() == OperationStatus.PENDING) {
        task.setFailed("", new Exception("Cancelled"));
      }
    }

    // Climbing to the parent repeats these steps for it, including a pass over all its subtasks.
    if (checkChildren && task.propagatesCancel()) {
      cancelTree(task.parent, true);
    }
  }

  public void cancelTask(ElapsedTimer task) {
    cancelTree(task, true);
  }

  public void removeTask(ElapsedTimer task) {
    task.stop();
    tasks.remove(task);

    notifyListeners((Consumer<OperationListener>) (e) -> e.onTaskRemoved(task));
  }

  /**
   * Counts running tasks none of whose subtasks is running: a running task with one running
   * subtask contributes 0 for itself.
   */
  public int countActiveRoots() {
    return (int)
        ((List<ElapsedTimer>) getTasks()).stream()
            .filter(
                task -> {
                  if (task.getStatus() != OperationStatus.RUNNING) return false;

                  return task.getSubTasks().stream()
                          .filter(it -> it.getStatus() == OperationStatus.RUNNING)
                          .count()
                      == 0;
                })
            .count();
  }

  /**
   * Returns an immutable copy, so callers can loop over it while tasks are added or removed.
   */
  public List getTasks() {
    return List.copyOf(tasks);
  }

  /** The view that shows this controller's operations. */
  public void setView(OperationTreeView view) {
    this.view = view;
  }

  public OperationTreeView getView() {
    return view;
  }

  public void addListener(OperationListener e) {
    listeners.add(e);
  }

  public void notifyListeners(Consumer consumer) {
    // An exception from one listener is logged, and the remaining listeners are still notified.
    for (OperationListener e : (List<OperationListener>) listeners) {
      try {
        consumer.accept(e);
      } catch (Exception ex) {
        Logger.error(ex);
      }
    }
  }

  public void cancelTasksOf(final StatusSink uk) {
    for (ElapsedTimer task : (List<ElapsedTimer>) getTasks()) {
      // Matches the status sink by identity (==), not by equals.
      if (task.getStatusSink() == uk) task.stop();
    }
  }

  /** Stops the operations that report to the given owner (e.g. a closing view). */
  public void unregister(Object owner) {
    // A null owner returns at once, so tasks without a status sink are never stopped through this
    // method.
    if (owner == null) {
      return;
    }
    for (ElapsedTimer task : (List<ElapsedTimer>) getTasks()) {
      if (task.getStatusSink() == owner) task.stop();
    }
  }
}
