/*
 * Saved state of one function editor tab, typed "FunctionTab" at version 1.
 * FunctionEditor.saveState fills it; on restore, createAction builds a FunctionEditor from it plus
 * the owner, parent and tab item held in the KeyValues argument.
 */
package t3.eldanex.gui.function;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class FunctionTabFactory extends AppState {

    public FunctionTabFactory() {
    }

    public FunctionTabFactory(Map<String, Object> body) {
        super(body);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "FunctionTab";
    }

    public FunctionEditor createFunctionTab(KeyValues owner2) {
        return new FunctionEditor(this, owner2);
    }

    @Override
    public StatefulObject createAction(KeyValues owner2) {
        return this.createFunctionTab(owner2);
    }
}
