/*
 * Jumps the conflict results view back to its first 50 documents and resets the paging state. It
 * loads rows 0 to 50 and sets the label to "0 - 50". It then sets pageOffset to the end of that
 * page and recomputes which paging tools are enabled, using the same rules as NextPageListener and
 * the dialog's initial setup.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class FirstPageListener extends SelectionAdapter {
        final Label pageLabel;
        final ToolItem firstPageTool;
        final ToolItem prevPageTool;
        final ToolItem nextPageTool;
        final Composite resultsContainer;
        final ResolveConflictsDialog dialog;

        FirstPageListener(ResolveConflictsDialog dialog, Label label, ToolItem firstPageTool, ToolItem nextPageTool, ToolItem prevPageTool, Composite composite) {
            this.dialog = dialog;
            this.pageLabel = label;
            this.firstPageTool = firstPageTool;
            this.nextPageTool = nextPageTool;
            this.prevPageTool = prevPageTool;
            this.resultsContainer = composite;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            int first = 0;
            int nextPage = first + 50;
            this.dialog.resultsView.loadPage(first, nextPage - first);
            this.pageLabel.setText(first + " - " + nextPage);
            this.pageLabel.getParent().layout(true);
            this.dialog.pageOffset = nextPage;
            // With pageOffset now 50, first and previous evaluate 0 > 0 and 0 >= 50 and are
            // disabled. Next stays enabled only when the total exceeds 50; for example, with a
            // total of 120 it is enabled.
            this.firstPageTool.setEnabled((this.dialog.pageOffset - 50) > 0);
            this.nextPageTool.setEnabled((this.dialog.pageOffset < this.dialog.resultsView.getTotalCount()));
            this.prevPageTool.setEnabled((this.dialog.pageOffset - 50) >= 50);
            this.resultsContainer.layout(true, true);
        }
    }
