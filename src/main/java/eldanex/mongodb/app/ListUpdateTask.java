/*
 * Clears the given items from the owner's app window, even when the task failed, and then reports
 * the task's error to the window if there is one.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.task.BaseTask;

class ListUpdateTask extends BaseTask {
  final List items;
  final AppController owner;

  ListUpdateTask(final AppController owner, final List items) {
    super();
    this.owner  = owner;
    this.items  = items;
  }

  @Override
  public void run() {
    owner.appWindow.clearItems(items);
    if (hasError()) {
      owner.appWindow.onCollectionError(getError());
    }
  }
}
