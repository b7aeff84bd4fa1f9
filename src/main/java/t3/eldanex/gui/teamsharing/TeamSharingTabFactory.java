package t3.eldanex.gui.teamsharing;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved-state record for the Team Sharing tab; it stores no data of its own and recreates the tab
 * from the given values.
 */
public class TeamSharingTabFactory extends AppState
{

    public TeamSharingTabFactory()
    {
    }

    public TeamSharingTabFactory(Map values)
    {
        // Keeps the saved values so they can be handed to the tab when it is recreated.
        super(values);
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        // Must match TeamSharingTab.TAB_NAME so restored state maps to this factory.
        return "TeamSharingTab";
    }

    @Override
    public StatefulObject createAction(KeyValues values)
    {
        // Each restore builds a new tab and passes it the saved values.
        return new TeamSharingTab(values);
    }
}
