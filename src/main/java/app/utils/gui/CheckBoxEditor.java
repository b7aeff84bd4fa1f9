/*
 * Edits a Boolean binding with a check box that carries the field's label text itself.
 * createControl moves the label text onto the box, activate loads the bound value into it and
 * saveValue writes the selection back. setLabelVisible shows or removes the separate label cell
 * and widens the editor to fill the freed grid column.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.ValueBinding;

public class CheckBoxEditor extends FieldEditor {

    Button checkBox;
    /**
     * Tracks the label visibility last applied, not the box state. Starting at true makes the call
     * in createControl a no-op.
     */
    private boolean checked = true;

    public CheckBoxEditor(Composite parent, ValueBinding field, Supplier modelObjectSelection) {
        super(parent, field, modelObjectSelection);
    }

    @Override
    protected void createControl(Composite parent) {
        checkBox = new Button(parent, SWT.CHECK);
        checkBox.setText(label.getText());
        label.setText("");
        setLabelVisible(true);
    }

    public void setLabelVisible (boolean visible) {
        if (visible == checked) {
            return;
        }
        this.checked = visible;
        // Excluding the label cell frees one grid column, so the container spans 2 columns instead
        // of 1.
        this.label.setVisible(visible);
        ((GridData)this.label.getLayoutData()).exclude = !visible;
        ((GridData)this.container.getLayoutData()).horizontalSpan = visible ? 1 : 2;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Re-applies the stored label state each time the editor is shown.
            setLabelVisible(checked);
        }
    }

    @Override
    public void activate() {
        // The bound value must be a non-null Boolean, or the unboxing fails.
        checkBox.setSelection((Boolean)get());
    }

    @Override
    public void saveValue() {
        setValue(checkBox.getSelection());
    }

    public void addChangeListener(Consumer selectionListener) {
        checkBox.addSelectionListener(new ConsumerSelectionAdapter(this, selectionListener));
    }

    public boolean isChecked() {
        return checkBox.getSelection();
    }
}
