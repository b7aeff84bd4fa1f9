package t3.eldanex.gui.migration2;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A ComboIndexSelector attaches to an SWT {@code CCombo} instance and updates its target with the selected
 * index of the combo (-1 if nothing is selected). Instances are constructed with a
 * {@link ComboValueBinder}, a target object, and the associated combo.
 *
 * When the combo selection changes, the binder is called with the target and the selected index of the combo.
 *
 */
class ComboIndexSelector extends SelectionAdapter {

    final Object target;
    final CCombo combo;
    final ComboValueBinder setter;

    ComboIndexSelector(ComboValueBinder setter, Object target, CCombo combo) {
        this.setter = setter;
        this.target = target;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // getSelectionIndex returns -1 when nothing is selected, so the binder must accept -1 as
        // well as valid indices. Target and combo are fixed at construction.
        setter.setValue(target, combo.getSelectionIndex());
    }
}
