package t3.eldanex.gui.intellishell.tab;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Persisted state for an IntelliShell script tab. Version 1 stored the script job object itself,
 * version 2 stores it as a map.
 */
public class ParseResult extends AppState {

    public ParseResult() {
        super();
    }

    public ParseResult(Map state) {
        super(state);
    }

    @Override
    public int defaultVersion() {
        return 2;
    }

    @Override
    public String getType() {
        return "IntelliShellScriptTab";
    }

    /**
     * Restoring this state builds the script tab from the stored job, units and task.
     */
    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return new IntelliShellScriptTab(this, keyValues);
    }
}
