package app.eldanex.gui.viewer;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * State of a GridFS view tab; creates the tab's panel.
 */
public class GridFsViewTabState extends AppState
{
    /**
     * The Map constructor restores saved state.
     */
    public GridFsViewTabState() { }
    /**
     * The map holds the saved values and is passed on to AppState.
     */
    public GridFsViewTabState(Map state) { super(state); }

    @Override
    public int defaultVersion()
    {
        // Version of the stored state format.
        return 1;
    }

    @Override
    public String getType()
    {
        // The type recorded with this state.
        return "GridFsViewTab";
    }

    /**
     * Each call builds a new panel bound to this state.
     */
    public GridFsViewTab createPanel(KeyValues stateMap)
    {
        return new GridFsViewTab(this, stateMap);
    }

    @Override
    public StatefulObject createAction(KeyValues stateValues)
    {
        // Delegates so both paths build the same kind of panel.
        return createPanel(stateValues);
    }
}
