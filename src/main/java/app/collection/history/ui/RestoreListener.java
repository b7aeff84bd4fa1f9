/*
 * Opens the conflict dialog for a restore that is waiting on this tab, once the tab's own item is
 * selected. It builds a fresh TaskContext from the stored restore context's config, target and
 * action, plus this connection. On OK, it passes the dialog's mode, strategy and document sets to
 * insertFromContext, then runs the context's onSuccess or onError callback. On cancel, it restores
 * the tab's controls instead.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.RequestBuilder;
import app.task.TaskContext;
import app.utils.connman.Connection3;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;

class RestoreListener extends SelectionAdapter {
        final Connection3 connection;
        final CollectionHistoryTab tab;

        RestoreListener(CollectionHistoryTab tab, Connection3 connection) {
            this.tab = tab;
            this.connection = connection;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // A disposed tab or a disposed or missing tab item ends handling before any restore
            // state is read.
            if (this.tab.isDisposed()) {
                return;
            }
            TabItem2 tabItem = this.tab.getTabItem();
            if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
                return;
            }
            // Proceeds only when this tab's item is the one selected and a restore is waiting for
            // its conflicts to be resolved.
            if (e.item == tabItem &&
                    this.tab.restoreOperation.isRunning()) {
                // The running flag is cleared before the dialog opens, so a later selection of the
                // same item cannot open a second dialog for the same restore.
                this.tab.restoreOperation.setRunning(false);
                TaskContext taskContext = (new RequestBuilder()).setConfig(this.tab.restoreOperation.getContext().config)
                        .setConnManager(this.connection)
                        .setTarget(this.tab.restoreOperation.getContext().target)
                        .setAction(this.tab.restoreOperation.getContext().action)
                        .build();
                ResolveConflictsDialog dialog =  new ResolveConflictsDialog( this.tab.getShell(), this.tab.getCollectionName(), this.connection, this.tab
                        .restoreOperation.getContext().sourceSpec, this.tab.restoreOperation.getContext().targetSpec, taskContext, this.tab.getTabItem());
                // A return code of 0 is the dialog's OK. The result sets are read after open
                // returns, which is why the dialog records its strategy before closing.
                if (dialog.open() == 0) {
                    this.tab
                            .restoreOperation
                            .insertFromContext(dialog.getMode(), dialog
                                    .getStrategy(), dialog
                                    .getInsertedDocs(), dialog
                                    .getOverwrittenDocs(), dialog
                                    .getSkippedDocs())
                            .thenAccept(ok -> this.tab.restoreOperation.getContext().onSuccess.run())
                            .exceptionally(ex -> {
                        this.tab.restoreOperation.getContext().onError.accept(ex);
                        return null;
                    });
                } else {
                    // On cancel the action tabs are re-enabled, the progress dialog is finished
                    // and the buttons are refreshed, so the tab no longer waits on the restore.
                    this.tab.actionTabs.setEnabled(true);
                    this.tab.progressDialog.finish2();
                    this.tab.updateButtonStates();
                }
            }
        }
    }
