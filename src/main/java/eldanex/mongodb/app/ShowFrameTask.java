/*
 * On success, shows the connection node under the given name in the owner's app window; when the
 * task recorded an error, passes that error to the window's add-database failure handler instead.
 */
package eldanex.mongodb.app;

import t3.utils.task.BaseTask;
import t3.utils.treeview.ConnectionNode;

class ShowFrameTask extends BaseTask {
  final ConnectionNode frame;
  final String name;
  final AppController owner;

  ShowFrameTask(final AppController owner, final ConnectionNode frame, final String name) {
    super();
    this.owner = owner;
    this.frame = frame;
    this.name  = name;
  }

  @Override
  public void run() {
    if (!hasError()) {
      owner.appWindow.showFrame(frame, name);
    } else {
      owner.appWindow.onAddDatabaseFailed(getError());
    }
  }
}
