/*
 * Saved state for a script editor, stored with type "ScriptEditor" and default version 1;
 * createAction builds a new ScriptEditor from this state and the given preferences.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class StateMap extends AppState
{
    public StateMap()
    {
        super();
    }

    public StateMap(Map state)
    {
        super(state);
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "ScriptEditor";
    }

    public ScriptEditor createEditor(KeyValues prefs)
    {
        return new ScriptEditor(this, prefs);
    }

    @Override
    public StatefulObject createAction(KeyValues prefs)
    {
        return createEditor(prefs);
    }
}
