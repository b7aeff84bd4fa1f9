/*
 * Application state of type "ShellTerminal", default version 1, that turns stored key values back
 * into ShellEditorPanel sessions through createAction.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ShellTerminalConfig extends AppState {
    public ShellTerminalConfig() {
    }

    public ShellTerminalConfig(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ShellTerminal";
    }

    public ShellEditorPanel createSession(KeyValues values) {
        return new ShellEditorPanel(this, values);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        // The generic factory hook defers to createSession, so both build a ShellEditorPanel bound
        // to this config.
        return this.createSession(keyValues);
    }
}
