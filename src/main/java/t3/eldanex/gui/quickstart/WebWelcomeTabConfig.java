/*
 * Saved-state object for the quickstart tab, identified by the type "WelcomeTabWeb". createAction
 * hands itself and the properties to a new QuickstartTab, which takes its parent Composite from
 * the "parent" key.
 */
package t3.eldanex.gui.quickstart;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * The configuration object for <code>QuickstartTab</code>s.
 */
public class WebWelcomeTabConfig
        extends AppState {

    public WebWelcomeTabConfig() {
    }

    /**
     * Restores from stored values, though QuickstartTab reads nothing from them.
     */
    public WebWelcomeTabConfig(final Map<String, Object> values) {
        super(values);
    }

    public QuickstartTab createTab(final KeyValues properties) {
        return new QuickstartTab(this, properties);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "WelcomeTabWeb";
    }

    @Override
    public StatefulObject createAction(KeyValues properties) {
        return createTab(properties);
    }

}
