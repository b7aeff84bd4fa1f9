/*
 * A checkbox table viewer that can move its selection and focus cell to a given row and column
 * from code. Instances come from the static factory, on a table built by the widget factory.
 * setFocusCellManager must be called before selectCell: it finds the focus manager's setFocusCell
 * method by reflection, and selectCell does nothing until that handle exists.
 */
package app.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.WidgetFactory2;

/**
 * A checkbox table viewer whose focus cell can be set programmatically.
 */
public class FocusCellCheckboxViewer extends CheckboxTableViewer {

    /**
     * Stays null until setFocusCellManager finds the method; selectCell treats null as "focus
     * cannot be set".
     */
    private Method focusCellSetter = null;
    private TableViewerFocusCellManager focusCellManager = null;


    private FocusCellCheckboxViewer(Table table) {
        super(table);
    }


    public static FocusCellCheckboxViewer create(Composite parent) {
        Table table = (Table) WidgetFactory2.toolBarFactory.createTable(parent);
        return new FocusCellCheckboxViewer(table);
    }


    /**
     * Maps a table item to its viewer row, then picks the cell in the given column.
     */
    public ViewerCell getCellAt(Widget widget, int columnIndex) {
        ViewerRow row = getViewerRowFromItem(widget);
        return row.getCell(columnIndex);
    }

    /**
     * Set focus cell manager (only needed once).
     *
     * @param mgr The focus cell manager whose focus cell is set by {@link #selectCell(int, int)}
     */
    public void setFocusCellManager(TableViewerFocusCellManager mgr) {
        this.focusCellManager = mgr;
        // get access to setFocusCell method
        try {
            // setFocusCell is declared on the superclass of TableViewerFocusCellManager, so the
            // lookup uses that class, as getDeclaredMethod does not search inherited members.
            Class stat = TableViewerFocusCellManager.class.getSuperclass();
            this.focusCellSetter = stat.getDeclaredMethod("setFocusCell", ViewerCell.class);
        }
        catch (NoSuchMethodException x) {
            Logger.error("Failed to get handle on setFocusCell!");
            // On failure the setter keeps its earlier value, null on a first call, so selectCell
            // stays a no-op.
            return;
        }
        // Lets invoke bypass Java access checks on this declared method.
        this.focusCellSetter.setAccessible(true);
    }


    public void selectCell(int row, int column) {
        if (this.focusCellSetter == null) {
            return;
        }
        // Empty tables stop here, since the clamping below would otherwise give index -1.
        if (this.getTable().getColumnCount() == 0) {
            return;
        }
        if (this.getTable().getItemCount() == 0) {
            return;
        }
        // Out-of-range indices are clamped: with 5 items, row 9 becomes 4 and row -3 becomes 0;
        // columns are clamped the same way.
        if (row < 0) {
            row = 0;
        }
        else if (row >= this.getTable().getItemCount()) {
            row = this.getTable().getItemCount() - 1;
        }
        ViewerRow rowObject = this.getViewerRowFromItem(this.getTable().getItem(row));
        // Selects the row's data element and reveals it before the focus cell is moved.
        this.setSelection(new StructuredSelection(rowObject.getItem().getData()), true);
        if (column < 0) {
            column = 0;
        }
        else if (column >= this.getTable().getColumnCount()) {
            column = this.getTable().getColumnCount() - 1;
        }
        try {
            // Reflection and invocation errors are logged, not thrown, so a failed focus change
            // leaves the new selection in place.
            this.focusCellSetter.invoke(this.focusCellManager, rowObject.getCell(column));
        }
        catch (IllegalAccessException e) {
            Logger.error(e.getMessage());
        }
        catch (InvocationTargetException e) {
            Logger.error(e.getMessage());
        }
        catch (Exception x) {
            Logger.error(x.getMessage());
        }
    }

}
