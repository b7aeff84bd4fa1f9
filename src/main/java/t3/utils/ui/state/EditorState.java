/*
 * Holds a saved editor state, namely its "text", under the type name "EditorState" with default
 * version 1.
 */
package t3.utils.ui.state;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class EditorState extends AppState {

    public EditorState() {
        super();
    }

    public EditorState(Map values) {
        super(values);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "EditorState";
    }

    /**
     * Restoring this state builds a binding that puts the saved text back into the editor passed
     * under the "editor" key.
     */
    @Override
    public StatefulObject createAction(KeyValues v) {
        return new EditorStateBinding(this, v);
    }

}
