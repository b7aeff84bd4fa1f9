/*
 * Loads a collection's index names into the owner's indexNames field, then switches the owner's
 * root layout to its main panel and runs an optional callback. run only posts work to the display
 * thread. That work requests the index names future and waits there up to 5 seconds. On failure,
 * timeout or interruption it falls back to a list holding just "_id_" and shows an error dialog.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.utils.AppInfo;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

class IndexLoadTask extends TimerTask {

    final Connection3 connection;
    final String database;
    final String collection;
    final Runnable onComplete;
    final AggregationComposite owner;
    
    IndexLoadTask(AggregationComposite owner, Connection3 connection, String database, String collection, Runnable onComplete) {
        this.owner = owner;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        Connection3 connection1 = connection;
        String database1 = database;
        String collection1 = collection;
        Runnable onComplete1 = onComplete;
        SwtUtils.asyncExecOnDisplay(() -> {
            // isSystemCollection is evaluated for the same database and collection and passed as
            // the third argument.
            ListenableFuture result = connection1.getIndexNamesFuture(database1,
                    collection1, Connection3.isSystemCollection(database1, collection1));
            try {
                // Wait up to 5 seconds for the result
                owner.indexNames = (List) result.get(5, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                // Fall back to the default _id_ index
                owner.indexNames = Collections.singletonList("_id_");
                MessageDialogs.showError(owner.getShell(), "Failed to load indexes.",
                        AppInfo.getName() + " was unable to load collection's indexes.");
            } finally {
                // Queued after the error dialog, so the layout switch and callback run even after
                // a failed load; a tab closed meanwhile has nothing left to show.
                SwtUtils.asyncExecOnDisplay(() -> {
                    if (owner.isDisposed()) {
                        return;
                    }
                    // The new topControl takes effect when rootHost is laid out on the next line.
                    owner.rootLayout.topControl = owner.mainPanel;
                    owner.rootHost.layout(true);
                    // onComplete may be null; when set, it runs after the panel switch, on the
                    // display thread.
                    if (onComplete1 != null) {
                        onComplete1.run();
                    }
                });
            }
        });
    }
}
