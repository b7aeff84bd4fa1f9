package t3.utils.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/*
 * Serves as base class for implementing a ComboBox cell editor in a table or tree
 * viewer.
 */
public abstract class ViewerEditorBase extends EditingSupport {
  private ColumnViewer viewer;
  // ComboBox editor based on the SWT combo box
  private ComboBoxCellEditor comboEditor;
  /**
   * Values behind the combo entries. Index i here matches label i in the editor, and setValue
   * relies on that.
   */
  private Object[] items;
  
  /*
   * Initialize the editor with the entry viewer
   */
  public ViewerEditorBase(ColumnViewer viewer) {
    super(viewer);
    this.viewer = viewer;
  }

  /*
   * Return the CellEditor to use
   */
  @Override
  protected CellEditor getCellEditor(Object element) {
    // Options are fetched again for every edit, so the list may differ from one element to the
    // next.
    Object[] enumItems = getOptions(element);
    List<Object> enumValues = new ArrayList<>(Arrays.asList(enumItems));
    Object currentValue = currentValue(element);
    /*
     * If the current value is not among the options,
     * add it in front of the list.
     */
    
    if (!enumValues.contains(currentValue)) {
      // A null current value is inserted as well when null is not among the options.
      enumValues.add(0,currentValue);
    }
    // This keeps the runtime array type of getOptions' result. When nothing was inserted, the
    // values are copied back into that same array.
    items = enumValues.toArray(enumItems);
    String[] comboLabels = toLabels(items);
    // Without SWT.READ_ONLY the combo also accepts typed text, which setValue passes to
    // valueFromText.
    int additionalFlags = isReadOnly(element) ? 0 : SWT.READ_ONLY;
    if (comboEditor != null) {
      comboEditor.dispose();
    }
    comboEditor = new ComboCellEditorEx(
      getEditorParent(),
      comboLabels,
      SWT.DROP_DOWN | additionalFlags
    );
    comboEditor.setActivationStyle(ColumnViewerEditor.DEFAULT);
    return comboEditor;
  }

  protected Composite getEditorParent() {
    return (Composite) getViewer().getControl();
  }

  /*
   * Returns whether the current cell can be edited (default: always)
   */
  @Override
  protected boolean canEdit(Object arg0) {
    return true;
  }

  /*
   * Return the current value of the editor
   */
  @Override
  protected Object getValue(Object element) {
    // The editor works with label positions. Duplicate labels resolve to the first match, and a
    // value with no matching label gives -1.
    return indexOfValue(currentValue(element));
  }

  /*
   * Apply the user changes from the editor
   */
  @Override
  protected void setValue(Object element, Object value) {
    // ComboBoxCellEditor hands back its selection index as an Integer. -1 means no list entry was
    // chosen, for example when text was typed.
    int selectionIndex = (int) value;
    Object usedValue = null;
    if (selectionIndex >= 0)  {
      usedValue = items[selectionIndex]; 
    } else if (comboEditor != null) {
      // Unless valueFromText is overridden, applyValue receives null here.
      usedValue = valueFromText(getComboText());
    }
    // Apply the value while a wait cursor is shown.
    Object finalUsedValue = usedValue;
    runWithWaitCursor(() -> applyValue(element, finalUsedValue));
  }
  
  private String getComboText() {
    String text = ""; 
    Control control = comboEditor.getControl();
    if (control instanceof Combo)
      text = ((Combo) control).getText();
    else if (control instanceof CCombo)
      text = ((CCombo) control).getText();
    return text;
  }
  
  private void runWithWaitCursor(Runnable runnable) {
    Shell shell = viewer.getControl().getShell();
    // The previous cursor is restored and the wait cursor disposed even if applyValue throws.
    Cursor orig = shell.getCursor();
    Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(waitCursor);
    try {
      runnable.run();
    } finally {
      shell.setCursor(orig);
      waitCursor.dispose();
    }
  }

  /*
   * Return the index of the given text or -1 if not found
   */
  private int indexOfItem(String text) {
    int index = -1;
    // Before the first getCellEditor call there is no editor, so every lookup gives -1.
    if (comboEditor != null) {
      index = ArrayUtils.indexOf(comboEditor.getItems(),text); 
    }
    return index;
  }

  /*
   * Return the index of the given value or -1 if not found
   */
  private int indexOfValue(Object value) {
    return indexOfItem(labelOf(value));
  }

  /*
   * Return the labels for the items
   */
  private String[] toLabels(Object[] items) {
    String[] labels = new String[items.length];
    for (int i=0; i < labels.length; i++) {
      labels[i] = labelOf(items[i]);
    }
    return labels;
  }

  // Protected methods allow a subclass to customize behavior.
  
  /*
   * Returns whether text outside the options may be typed into the combo (default: no)
   */
  protected boolean isReadOnly(Object element) {
    return false;
  }
  
  /*
   * Returns the text displayed for the given item
   */
  protected abstract String labelOf(Object item);
  
  /*
   * Returns the current item that is selected
   */
  protected abstract Object currentValue(Object element);
  
  /*
   * Apply the changed value
   */
  protected abstract void applyValue(Object element, Object value);
  /*
   * Return the items to be used in the combo box.
   */
  protected abstract Object[] getOptions(Object element);

  /*
   * Converts text typed into the combo box into a value (default: null)
   */
  protected Object valueFromText(String text) {
    return null;
  }
  
}
