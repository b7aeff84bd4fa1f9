/*
 * Ties an SWT combo box to the application's state storage, recording its text and item list.
 * create tries to restore the binding from a named slot first and otherwise binds the combo as it
 * is and activates it. Selection and text edits both save the state. Disposal while the window is
 * running discards the state.
 */
package t3.utils.ui.state;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import app.eldanex.gui.AppWindow;
import app.utils.state.AppState;
import app.utils.state.ControlBinding;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public final class ComboStateBinding extends ControlBinding {
    
    private final Combo combo;

    private static final String TYPE_NAME = "ComboState";

    public static ComboStateBinding create(Combo combo, String slot) {
        ComboStateBinding ret;
        KeyValues values = new KeyValues("combo", combo);
        ret = (ComboStateBinding) StatefulObject.instantiateFromSlot(ComboStateBinding.class, slot,values);
        if (ret == null) {
            ret = new ComboStateBinding(combo);
            ret.activate();
        }
        return ret;
    }

    private ComboStateBinding(Combo combo) {
        this.combo = combo;
        combo.addSelectionListener(new ComboSelectionListener(this));
        // Typing into an editable combo fires no selection event, so a modify listener is needed
        // to capture edits too.
        combo.addModifyListener(e -> saveOwnState());
        combo.addDisposeListener(e -> {
            if (AppWindow.getInstance().isRunning()) {
                discardState();
            }
        });
    }

    ComboStateBinding(ComboState m, KeyValues values) {
        this((Combo) values.get("combo"));
        List<String> lst = (List<String>) m.get("items");
        String[] t = new String[lst.size()];
        t = lst.toArray(t);
        this.combo.setItems(t);
        String text = (String) m.get("text");
        // The saved text picks the item to select when it is one of the restored items; for items
        // [a, b] and text "b", item 1 is selected.
        int idx = this.combo.indexOf(text);
        if (idx >= 0) {
            this.combo.select(idx);
            // select does not fire selection events, so one is sent by hand to run the listener
            // that saves the restored state.
            this.combo.notifyListeners(SWT.Selection, new Event());
        } else {
            if (isEditable()) {
                this.combo.setText(text); // will trigger saving the state
            } else {
                // A read-only combo cannot show text outside its items, so the first item is
                // selected instead.
                this.combo.select(0);
                this.combo.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    private boolean isEditable() {
        // A combo is editable exactly when its style lacks the READ_ONLY bit.
        return (this.combo.getStyle()&SWT.READ_ONLY) == 0;
    }

    public ComboState comboString() {
        ComboState m = new ComboState();
        m.put2("text", this.combo.getText());
        m.put2("items", Arrays.stream(combo.getItems()).collect(Collectors.toList()));
        return m;
    }

    @Override
    public AppState captureState() {
        return comboString();
    }
}
