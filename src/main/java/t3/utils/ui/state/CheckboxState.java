/*
 * Holds a saved checkbox state: a "checked" value under the type name "CheckboxState", with
 * default version 1.
 */
package t3.utils.ui.state;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class CheckboxState extends AppState {

    public CheckboxState() {
        super();
    }

    public CheckboxState(Map values) {
        super(values);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "CheckboxState";
    }

    /**
     * Restoring this state builds a binding that reapplies the saved "checked" flag to the button
     * found in the given key-values.
     */
    @Override
    public StatefulObject createAction(KeyValues v) {
        return new CheckboxStateBinding(this, v);
    }

}
