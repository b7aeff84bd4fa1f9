/*
 * Advances the conflict results view by one page of 50 documents. pageOffset holds the end of the
 * page shown now, so it becomes the start of the next load. After loading, the listener recomputes
 * the enabled state of the first, previous and next tools, using the same rules as
 * FirstPageListener.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class NextPageListener extends SelectionAdapter {
        final Label pageLabel;
        final ToolItem firstPageTool;
        final ToolItem prevPageTool;
        final ToolItem nextPageTool;
        final Composite resultsContainer;
        final ResolveConflictsDialog dialog;

        NextPageListener(ResolveConflictsDialog dialog, Label label, ToolItem firstPageTool, ToolItem nextPageTool, ToolItem prevPageTool, Composite composite) {
            this.dialog = dialog;
            this.pageLabel = label;
            this.firstPageTool = firstPageTool;
            this.nextPageTool = nextPageTool;
            this.prevPageTool = prevPageTool;
            this.resultsContainer = composite;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            int offset = this.dialog.pageOffset;
            int nextPage = offset + 50;
            // A load happens only while the offset does not pass the total count; otherwise the
            // offset and label stay unchanged and only the tool states are recomputed.
            if (offset <= this.dialog.resultsView.getTotalCount()) {
                this.dialog.resultsView.loadPage(offset, nextPage - offset);
                this.pageLabel.setText(offset + " - " + nextPage);
                this.pageLabel.getParent().layout(true);
                this.dialog.pageOffset = nextPage;
            }
            // Example with 120 documents moving from offset 50: rows 50 to 100 load and pageOffset
            // becomes 100. First (50 > 0) and previous (50 >= 50) are enabled, and next stays
            // enabled because 100 < 120.
            this.firstPageTool.setEnabled((this.dialog.pageOffset - 50) > 0);
            this.nextPageTool.setEnabled((this.dialog.pageOffset < this.dialog.resultsView.getTotalCount()));
            this.prevPageTool.setEnabled((this.dialog.pageOffset - 50) >= 50);
            this.resultsContainer.layout(true, true);
        }
    }
