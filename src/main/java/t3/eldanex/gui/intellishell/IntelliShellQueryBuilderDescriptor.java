/*
 * Persistable state of type "IntelliShellQueryBuilder" at default version 1 that wraps an optional
 * state map and, when asked for its action, builds a VisualQueryBuilderPanel from itself and the
 * given key values.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * JavaBean describing a new InteliShell query builder tab.
 *
 */
public class IntelliShellQueryBuilderDescriptor extends AppState {

    public IntelliShellQueryBuilderDescriptor() {
    }

    public IntelliShellQueryBuilderDescriptor(Map state) {
        super(state);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "IntelliShellQueryBuilder";
    }

    public VisualQueryBuilderPanel createBuilder(KeyValues keyValues) {
        return new VisualQueryBuilderPanel(this, keyValues);
    }

    /**
     * Forwards to createBuilder, so a restored action and a direct build yield the same kind of
     * panel.
     */
    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return createBuilder(keyValues);
    }

}
