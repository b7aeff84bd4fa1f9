package app.task2;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state for the IntelliShell script editor, restored from the map under
 * "intelliShellScriptTaskMap".
 */
public class IntelliShellScriptTaskState extends AppState
{
    public IntelliShellScriptTaskState()
    {
    }

    public IntelliShellScriptTaskState(Map map)
    {
        // Holds the given map as this state's content; createAction reads
        // "intelliShellScriptTaskMap" from it.
        super(map);
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "IntelliShellScriptTask";
    }

    @Override
    public StatefulObject createAction(KeyValues args)
    {
        // Passes null on if the key is absent.
        Map runShellMap = (Map) get("intelliShellScriptTaskMap");
        return new IntelliShellScriptTask(runShellMap);
    }
}
