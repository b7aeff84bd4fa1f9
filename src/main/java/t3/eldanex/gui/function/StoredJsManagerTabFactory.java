/*
 * Saved state for the stored functions panel, typed "StoredJSManager" at version 1. On restore,
 * createAction builds a StoredFunctionsPanel from this state and the caller's KeyValues, as
 * FunctionTabFactory does for editor tabs.
 */
package t3.eldanex.gui.function;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class StoredJsManagerTabFactory extends AppState {

    public StoredJsManagerTabFactory() {
    }

    public StoredJsManagerTabFactory(Map<String, Object> body) {
        super(body);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "StoredJSManager";
    }

    public StoredFunctionsPanel createManager(KeyValues owner2) {
        return new StoredFunctionsPanel(this, owner2);
    }

    @Override
    public StatefulObject createAction(KeyValues owner2) {
        return this.createManager(owner2);
    }
}
