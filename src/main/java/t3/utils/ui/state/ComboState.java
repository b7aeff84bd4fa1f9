/*
 * Holds a saved combo state, namely the current "text" and the "items" list, under the type name
 * "ComboState" with default version 1.
 */
package t3.utils.ui.state;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ComboState extends AppState {

    /**
     * Default constructor
     */
    public ComboState() {
        super();
    }

    /**
     * Regular constructor
     * @param values the values to use
     */
    public ComboState(Map values) {
        super(values);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ComboState";
    }

    /**
     * Restoring this state builds a ComboStateBinding that refills the combo passed under the
     * "combo" key.
     */
    @Override
    public StatefulObject createAction(KeyValues values) {
        return new ComboStateBinding(this, values);
    }

}
