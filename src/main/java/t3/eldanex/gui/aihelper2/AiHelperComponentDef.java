/*
 * Application state entry with version 2 and the type tag "AiHelpComposite". Both createComponent
 * and createAction build a new AiHelpComposite from this state and the given connection map, so
 * each call yields a separate widget.
 */
package t3.eldanex.gui.aihelper2;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class AiHelperComponentDef extends AppState {

    public AiHelperComponentDef() {
        super();
    }

    public AiHelperComponentDef(Map data) {
        super(data);
    }

    @Override
    public int defaultVersion() {
        return 2;
    }

    @Override
    public String getType() {
        return "AiHelpComposite";
    }

    /**
     * Creates the AI helper composite for this state.
     *
     * @return the created composite
     */
    public AiHelpComposite createComponent(KeyValues connectionMap) {
        return new AiHelpComposite(this, connectionMap);
    }

    @Override
    public StatefulObject createAction(KeyValues connectionMap) {
        return this.createComponent(connectionMap);
    }

}
