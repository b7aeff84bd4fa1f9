/*
 * Ties an SWT button used as a checkbox to the application's state storage. create first tries to
 * rebuild the binding from a named slot. When the slot yields nothing, it binds the button
 * directly and activates the binding. After either path, every selection change saves the state,
 * and disposing the button while the window is still running discards it.
 */
package t3.utils.ui.state;

import org.eclipse.swt.widgets.Button;

import app.eldanex.gui.AppWindow;
import app.utils.state.AppState;
import app.utils.state.ControlBinding;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class CheckboxStateBinding extends ControlBinding {
    
    private final Button checkbox;

    private static final String TYPE_NAME = "CheckboxState";

    public static CheckboxStateBinding create(Button checkbox, String slot) {
        CheckboxStateBinding ret;
        KeyValues values = new KeyValues("checkbox", checkbox);
        ret = (CheckboxStateBinding) StatefulObject.instantiateFromSlot(CheckboxStateBinding.class, slot, values);
        // A null result means no saved state was restored for this slot, so a fresh binding is
        // activated with the button's current selection.
        if (ret == null) {
            ret = new CheckboxStateBinding(checkbox);
            ret.activate();
        }
        return ret;
    }

    private CheckboxStateBinding(Button checkbox) {
        this.checkbox = checkbox;
        this.checkbox.addSelectionListener(new CheckboxSelectionListener(this));
        this.checkbox.addDisposeListener(e -> {
            // At application shutdown the saved state is kept, so it can be restored on the next
            // run.
            if (AppWindow.getInstance().isRunning()) {
                discardState();
            }
        });
    }

    CheckboxStateBinding(CheckboxState m, KeyValues values) {
        this((Button) values.get("checkbox"));
        // The stored value is unboxed here, so a state without a "checked" entry fails with a
        // NullPointerException.
        this.checkbox.setSelection((Boolean) m.get("checked"));
    }

    public CheckboxState checkboxState() {
        CheckboxState ret = new CheckboxState();
        ret.put2("checked", this.checkbox.getSelection());
        return ret;
    }

    @Override
    public AppState captureState() {
        return checkboxState();
    }
}
