/*
 * Stores the task's error, if any, on the validation settings and passes the settings to the
 * callback, whose return value is ignored.
 */
package eldanex.mongodb.app;

import java.util.function.Function;

import t3.eldanex.gui.collections.ValidationSettings;
import t3.utils.task.BaseTask;

class RefreshCollectionTask extends BaseTask {
    final AppController owner;
    final ValidationSettings node;
    final Function callback;

    RefreshCollectionTask(final AppController owner, final ValidationSettings node, final Function callback) {
        this.owner = owner;
        this.node = node;
        this.callback = callback;
    }

    @Override
    public void run() {
        node.error = getError();
        callback.apply(node);
    }
}
