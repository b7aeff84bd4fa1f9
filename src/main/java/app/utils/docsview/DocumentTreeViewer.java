/*
 * Extends the JFace tree viewer so that expanding or collapsing a document, object or array node
 * is reported to two places before the normal viewer handling runs. One is the shared ViewHandler,
 * through addItem or removeItem. The other is the owning DocumentTreeView's expansion bookkeeping.
 * On Windows the viewer then reads the current keyboard state through a reflected setInputState
 * method and, when Alt is held, applies the same change to the whole subtree.
 */
package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;

/**
 * Tree viewer that keeps the ViewHandler and the expansion state in step with expand and collapse
 * events.
 */
class DocumentTreeViewer extends TreeViewer {

    /**
     * Receives addItem and removeItem for each container node the user opens or closes, together
     * with this viewer.
     */
    final ViewHandler dragGate;
    final DocumentTreeView treeController;

    DocumentTreeViewer(DocumentTreeView c, Tree root, ViewHandler dragGate) {
        super(root);
        this.treeController = c;
        this.dragGate = dragGate;
     }

    @Override
    protected void handleTreeExpand(TreeEvent event) {

        // Only TreeItem sources are handled, and only data of the three container kinds is
        // recorded; any other data goes straight on to the superclass.
        if (event.item instanceof TreeItem) {

            TreeItem item = (TreeItem)event.item;
            if (item.getData() instanceof DocumentField2) {
                this.dragGate.addItem((DocumentField2)item.getData(), this);
                this.treeController.markExpanded((DocumentField)item.getData());
            } else if (item.getData() instanceof ObjectField) {
                this.dragGate.addItem((ObjectField)item.getData(), this);
                this.treeController.markExpanded((DocumentField)item.getData());
            } else if (item.getData() instanceof ArrayField) {
                this.dragGate.addItem((ArrayField)item.getData(), this);
                this.treeController.markExpanded((DocumentField)item.getData());
            }
        }

        // Superclass handling runs after the bookkeeping, so the node is already recorded when the
        // viewer fills in its children.
        super.handleTreeExpand(event);

        // on Windows, expanding with Alt held expands the whole subtree
        if (Platform2.isWindows() && this.treeController.expandable && null != this.treeController.setInputStateMethod ) {
            try {
                Event anEvent = new Event();
                // The reflected call fills the stateMask of anEvent with the current input state,
                // which is then tested for Alt.
                this.treeController.setInputStateMethod.invoke(this.treeController.tree, anEvent, -1);

                if((anEvent.stateMask & SWT.ALT) != 0 ) {
                    // In JFace level -1 means all levels, so every descendant is expanded, but
                    // only the clicked node is marked expanded.
                    this.treeController.viewer.expandToLevel(event.item.getData(), -1);
                    this.treeController.markExpanded((DocumentField)event.item.getData());
                }

            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                // If the reflective call fails, the error is logged and the single-level expansion
                // already applied stays in place.
                Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
            }
        }
    }

    @Override
    protected void handleTreeCollapse(TreeEvent event) {

        if (event.item instanceof TreeItem) {
            TreeItem item = (TreeItem)event.item;

            if (item.getData() instanceof DocumentField2) {
                this.dragGate.removeItem((DocumentField2)item.getData(), this);
                // Only nodes that carry an id value are cleared from the expansion record on
                // collapse; nodes without one are still removed from the handler.
                if (((DocumentField2)item.getData()).getIdValue() != null) {
                    treeController.setItemExpanded((DocumentField)item.getData(), false);
                }

            } else if (item.getData() instanceof ObjectField) {
                this.dragGate.removeItem((ObjectField)item.getData(), this);
                if (((ObjectField)item.getData()).getIdValue() != null) {
                    treeController.setItemExpanded((DocumentField)item.getData(), false);
                }

            } else if (item.getData() instanceof ArrayField) {
                this.dragGate.removeItem((ArrayField)item.getData(), this);
                if (((ArrayField)item.getData()).getIdValue() != null) {
                    this.treeController.setItemExpanded((DocumentField)item.getData(), false);
                }
            }
        }

        super.handleTreeCollapse(event);

        // on Windows, collapsing with Alt held collapses the whole subtree
        if (Platform2.isWindows() && this.treeController.expandable && null != this.treeController.setInputStateMethod ) {
            try {
                Event anEvent = new Event();
                this.treeController.setInputStateMethod.invoke(this.treeController.tree, anEvent, -1);

                if((anEvent.stateMask & SWT.ALT) != 0 ) {
                    // Mirrors the expand path: all descendants collapse, and only the clicked node
                    // is recorded as not expanded.
                    this.treeController.viewer.collapseToLevel(event.item.getData(), -1);
                    treeController.setItemExpanded((DocumentField)event.item.getData(), false);
                }

            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
            }
        }
    }
}
