/*
 * Refreshes the tab held by the enclosing HistoryMenuListener when the attached item is selected;
 * the event's contents are never read.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentRefreshListener extends SelectionAdapter {
            final HistoryMenuListener menuListener;

            ParentRefreshListener(HistoryMenuListener menuListener) {
                this.menuListener = menuListener;
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                this.menuListener.tab.refresh();
            }
        }
