package t3.utils.widgets;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * This class extends the default combo editor to provide a drop-down list.
 */
class ComboCellEditorEx extends ComboBoxCellEditor {
    /**
     * Creates a combo cell editor that opens its list on activation when read-only and takes the focus otherwise.
     */
    public ComboCellEditorEx(final Composite parent, final String[] items, final int style) {
        super(parent, items, style);
    }

    private EditorApplyListener listener;

    @Override
    public void activate() {
        // No-op defaults keep asyncExec supplied with a task when the control is neither a Combo
        // nor a CCombo.
        Runnable drptask = () -> {
        };

        Runnable focustask = () -> {
        };

        if (listener == null)
            listener = new EditorApplyListener(this);

        final Control control = getControl();

        // Combo and CCombo share no common type that has setListVisible, so each is cast and wired
        // separately.
        if (control instanceof Combo) {
            final Combo combo = (Combo) control;

            combo.removeSelectionListener(listener);
            combo.addSelectionListener(listener);

            drptask = () -> combo.setListVisible(true);
            focustask = combo::setFocus;
        } else if (control instanceof CCombo) {
            final CCombo combo = (CCombo) control;

            combo.removeSelectionListener(listener);
            combo.addSelectionListener(listener);

            drptask = () -> combo.setListVisible(true);
            focustask = combo::setFocus;
        }

        // Display.getCurrent() is null off the UI thread, so activate must run there; the chosen
        // task runs later, after activation returns, and is skipped if the control was disposed by
        // then (the viewer's next edit disposes this editor).
        final Runnable task = (getStyle() & SWT.READ_ONLY) == SWT.READ_ONLY ? drptask : focustask;
        Display.getCurrent().asyncExec(() -> {
            if (!control.isDisposed())
                task.run();
        });
    }

    /**
     * Widened to the package, so the apply listener can commit the value.
     */
    @Override
    protected void fireApplyEditorValue() {
        super.fireApplyEditorValue();
    }
}
