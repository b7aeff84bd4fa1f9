/*
 * Saved-state object for the basic welcome tab. Its type string identifies it among AppState
 * kinds, and createAction turns it and the caller's properties into a new BasicWelcomeTab, passing
 * itself as that tab's configuration.
 */
package t3.eldanex.gui.quickstart;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * The configuration object for <code>BasicWelcomeTab</code>s.
 */
public class BasicWelcomeTabConfig
    extends AppState {

    public BasicWelcomeTabConfig() {
    }

    public BasicWelcomeTabConfig(final Map<String, Object> values) {
        super(values);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // Kept distinct from the "WelcomeTabWeb" type that the quickstart tab's config reports.
        return "WelcomeTabBasic";
    }

    public BasicWelcomeTab createTab(final KeyValues properties) {
        return new BasicWelcomeTab(this, properties);
    }

    @Override
    public StatefulObject createAction(KeyValues properties) {
        return createTab(properties);
    }

}
