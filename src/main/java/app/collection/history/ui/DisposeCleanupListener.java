/*
 * Stops the tab's background work when the tab widget is disposed. The restore task, the documents
 * panel and the collection panel are each cancelled only if present and still running.
 */
package app.collection.history.ui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeCleanupListener implements DisposeListener {
        final CollectionHistoryTab tab;

        DisposeCleanupListener(CollectionHistoryTab tab) {
            this.tab = tab;
        }


        @Override
        public void widgetDisposed(DisposeEvent e) {
            // The checks and cancels run on a common-pool thread through runAsync, so disposal
            // never waits for them to finish.
            CompletableFuture.runAsync(() -> {
                if (this.tab.restoreTask != null && !this.tab.restoreTask.isStopped()) {
                    this.tab.restoreTask.cancel();
                }
                if (this.tab.documentsPanel != null && this.tab.documentsPanel.isRunning()) {
                    this.tab.documentsPanel.cancel();
                }
                if (this.tab.collectionPanel != null && this.tab.collectionPanel.isRunning()) {
                    this.tab.collectionPanel.cancel();
                }
            });
        }
    }
