/*
 * Finishes an index-information request by taking the first entry of holders, substituting a new
 * empty IndexDefinition when that entry is null, and then either showing an error dialog when the
 * task recorded an error or passing the definition to the callback.
 */
package eldanex.mongodb.app;

import java.util.function.Function;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.index.model.IndexDefinition;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.task.BaseTask;

class IndexInfoTask extends BaseTask {
  final IndexDefinition[] holders;
  final Function callback;
  final AppController owner;

  IndexInfoTask(final AppController owner,
                final IndexDefinition[] holders,
                final Function callback) {
    super();
    this.owner = owner;
    this.holders = holders;
    this.callback = callback;
  }

  @Override
  public void run() {
    // holders must have at least one element, otherwise this throws
    // ArrayIndexOutOfBoundsException.
    IndexDefinition indexDefinition = holders[0];
    if (null == indexDefinition) {
      indexDefinition = new IndexDefinition();
    }
    if (hasError()) {
      MessageDialogs.showError(
          AppWindow.getShell(),
          "Obtain Index Information",
          "Could not obtain index information", getError());
    } else {
      callback.apply(indexDefinition);
    }
  }
}
