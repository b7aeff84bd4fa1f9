/*
 * A read-only combo cell editor that drops its list open as soon as it is activated and commits
 * the value when an entry is picked, for both Combo and CCombo controls.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class ComboCellEditor extends ComboBoxViewerCellEditor
{
    ComboCellEditor(Composite parent)
    {
        super(parent, SWT.READ_ONLY);
    }

    @Override
    public void activate()
    {
        super.activate();
        // No-op fallback, so asyncExec still gets a runnable when the control is neither a Combo
        // nor a CCombo.
        Runnable r = () -> {};
        final EditorApplyListener listener = new EditorApplyListener(this);

        if (getControl() instanceof org.eclipse.swt.widgets.Combo) {
            final org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) getControl();
            combo.addSelectionListener(listener);
            r = () -> combo.setListVisible(true);
        }
        else if (getControl() instanceof org.eclipse.swt.custom.CCombo) {
            final org.eclipse.swt.custom.CCombo combo = (org.eclipse.swt.custom.CCombo) getControl();
            combo.addSelectionListener(listener);
            r = () -> combo.setListVisible(true);
        }

        // The list is opened later on the UI thread, after activate has returned, not inside
        // activate itself.
        Display.getCurrent().asyncExec(r);
    }

    /**
     * Applies the chosen value; EditorApplyListener calls it when a list entry is selected.
     */
    @Override
    protected void fireApplyEditorValue()
    {
        // Overriding it here makes this protected method callable from other classes in this
        // package.
        super.fireApplyEditorValue();
    }
}
