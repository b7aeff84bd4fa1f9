/*
 * Extends JFace's TableViewer so a caller can put keyboard focus on a cell given by row and column
 * index. setFocusCellManager finds the non-public setFocusCell method through reflection, and
 * selectCell clamps the indices, selects the row's element and invokes that method on the stored
 * manager. A TableSelectionTracker is attached as a selection listener at construction. Until
 * setFocusCellManager has found the method, selectCell does nothing.
 */
package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

public class FocusableTableViewer extends TableViewer {

    private Method setFocusCellMethod = null;
    private TableViewerFocusCellManager focusCellManager = null;

    /**
     * Both row fields start at -1, so isRowChanged stays false until one of them is assigned.
     */
    int lastRow = -1;
    int currentRow = -1;

    public FocusableTableViewer(Table table) {
        super(table);

        addSelectionChangedListener(new TableSelectionTracker(this, table));

    }

    public ViewerCell getCellAt(Widget w, int col) {
        // w must be an item of this viewer's table; the column index goes to getCell unchecked.
        return getViewerRowFromItem(w).getCell(col);
    }

    public void setFocusCellManager(TableViewerFocusCellManager focusCellManager) {
        this.focusCellManager = focusCellManager;

        try {
            // The lookup targets the superclass because setFocusCell is declared there, not on
            // TableViewerFocusCellManager; if the lookup fails, the handle keeps its previous
            // value (null on the first call), which leaves selectCell disabled.
            this.setFocusCellMethod = TableViewerFocusCellManager.class.getSuperclass().getDeclaredMethod("setFocusCell", ViewerCell.class
            );
        } catch (NoSuchMethodException ex) {
            Logger.error("Failed to get handle on setFocusCell!");
            return;
        }
        // setAccessible lets invoke call the method even though it is not public.
        this.setFocusCellMethod.setAccessible(true);
    }

    /**
     * Sets a focus on specified coordinates subsequently allows table navigation using keyboard arrows.
     *
     * @param row Index of row to focus
     * @param col Index of column to focus
     */
    public void selectCell(int row, int col) {
        if (this.setFocusCellMethod == null) {
            return;
        }
        if (this.getTable().getColumnCount() == 0) {
            return;
        }
        if (this.getTable().getItemCount() == 0) {
            return;
        }

        // Out-of-range indices are clamped rather than rejected: with 10 rows, row 15 becomes 9
        // and row -3 becomes 0; the column is clamped the same way below.
        if (row < 0) {
            row = 0;
        } else if (row >= this.getTable().getItemCount()) {
            row = this.getTable().getItemCount() - 1;
        }

        final ViewerRow r = getViewerRowFromItem(this.getTable().getItem(row));
        // The row is selected through its data element, and reveal scrolls it into view, before
        // the focus cell moves.
        setSelection(new StructuredSelection(r.getItem().getData()), /*reveal=*/ true);

        if (col < 0) {
            col = 0;
        } else if (col >= this.getTable().getColumnCount()) {
            col = this.getTable().getColumnCount() - 1;
        }

        try {
            // Any failure of the reflective call is logged and swallowed, so the row stays
            // selected even if the focus cell does not move.
            this.setFocusCellMethod.invoke(focusCellManager, r.getCell(col));
        } catch (IllegalAccessException e) {
            Logger.error(e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Whether the table has the keyboard focus.
     */
    public boolean isFocused() {
        return getTable().isFocusControl();
    }

    public boolean isRowChanged() {
        return currentRow != lastRow;
    }
}
