/*
 * Holds a saved text field state, namely its "text", under the type name "TextState" with default
 * version 1.
 */
package t3.utils.ui.state;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class TextState extends AppState {

    public TextState() {
        super();
    }

    public TextState(Map values) {
        super(values);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "TextState";
    }

    /**
     * Returns the concrete TextStateBinding type; createAction delegates here and widens the
     * result to StatefulObject.
     */
    public TextStateBinding createBinding(KeyValues v) {
        return new TextStateBinding(this, v);
    }

    @Override
    public StatefulObject createAction(KeyValues v) {
        return createBinding(v);
    }

}
