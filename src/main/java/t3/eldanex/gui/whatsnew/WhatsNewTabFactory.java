package t3.eldanex.gui.whatsnew;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved-state record for the What's New tab; it stores no data of its own and recreates the tab
 * from the given values.
 */
public class WhatsNewTabFactory extends AppState
{

    public WhatsNewTabFactory()
    {
    }

    public WhatsNewTabFactory(Map values)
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
        // Must match WhatsNewTab.TAB_NAME so restored state maps to this factory.
        return "WhatsNewTab";
    }

    @Override
    public StatefulObject createAction(KeyValues values)
    {
        // Each restore builds a new tab and passes it the saved values.
        return new WhatsNewTab(values);
    }
}
