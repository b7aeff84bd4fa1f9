/*
 * Ties a ContentAssistHelper code editor to the application's state storage. The constructor
 * attaches one document listener that saves state on each edit, and a text input listener that
 * moves that same listener to whatever document the viewer shows next. create restores from a
 * named slot when it can and otherwise activates a fresh binding. Disposal while the window is
 * running discards the state.
 */
package t3.utils.ui.state;

import app.eldanex.gui.AppWindow;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.state.AppState;
import app.utils.state.ControlBinding;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class EditorStateBinding extends ControlBinding {

    private final ContentAssistHelper editor;
    
    private static final String TYPE_NAME = "EditorState";

    public static EditorStateBinding create(ContentAssistHelper editor, String slot) {
        EditorStateBinding ret;
        KeyValues values = new KeyValues("editor", editor);
        ret = (EditorStateBinding) StatefulObject.instantiateFromSlot(EditorStateBinding.class, slot, values);
        if (ret == null) {
            ret = new EditorStateBinding(editor);
            ret.activate();
        }
        return ret;
    }

    /**
     * Binds the state of a text editor to state management
     * 
     * @param editor the code area to monitor
     */
    private EditorStateBinding(ContentAssistHelper editor) {
        this.editor = editor;
        EditorDocumentListener listener = new EditorDocumentListener(this);
        this.editor.addDisposeListener(e-> {
            if (AppWindow.getInstance().isRunning()) {
                discardState();
            }
        });
        // The listener is attached to the current document here and later moved by
        // EditorTextInputListener, so edits keep being saved after the viewer's document is
        // replaced.
        this.editor.getDocument().addDocumentListener(listener);
        this.editor.getViewer().addTextInputListener(new EditorTextInputListener(this, listener));
    }

    EditorStateBinding(EditorState m, KeyValues values) {
        this((ContentAssistHelper) values.get("editor"));
        // Setting the text changes the document, and the listener attached above then saves the
        // restored text.
        editor.setText((String) m.get("text"));
    }

    public EditorState editorState() {
        EditorState ret = new EditorState();
        ret.put2("text", this.editor.getText());
        return ret;
    }

    @Override
    public AppState captureState() {
        return editorState();
    }
}
