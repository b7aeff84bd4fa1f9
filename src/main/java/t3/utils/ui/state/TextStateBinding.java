/*
 * Ties an SWT Text field to the application's state storage, saving its content on every
 * modification. create restores the binding from a named slot when that works and otherwise binds
 * the field as it is and activates it. Disposing the field while the window is still running
 * discards the saved state, but disposal during shutdown keeps it.
 */
package t3.utils.ui.state;

import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.state.AppState;
import app.utils.state.ControlBinding;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public final class TextStateBinding extends ControlBinding {

    private final Text text;
    
    private final static String TYPE_NAME = "TextState";

    public static TextStateBinding create(Text text, String slot) {
        TextStateBinding ret;
        KeyValues values = new KeyValues("text", text);
        ret = (TextStateBinding) StatefulObject.instantiateFromSlot(TextStateBinding.class, slot, values);
        if (ret == null) {
            ret = new TextStateBinding(text);
            ret.activate();
        }
        return ret;
    }

    private TextStateBinding(Text text) {
        this.text = text;
        // Every keystroke fires a modify event, so the state is saved on each edit, not only when
        // focus leaves.
        this.text.addModifyListener(e -> saveOwnState());
        this.text.addDisposeListener(e -> {
            if (AppWindow.getInstance().isRunning()) {
                discardState();
            }
        });
    }

    TextStateBinding(TextState m, KeyValues values) {
        this((Text) values.get("text"));
        // Restoring the text fires the modify listener, which saves the restored value.
        text.setText((String) m.get("text"));
    }

    public final TextState textState() {
        TextState ret = new TextState();
        ret.put2("text", text.getText());
        return ret;
    }

    @Override
    public AppState captureState() {
        return textState();
    }

}
