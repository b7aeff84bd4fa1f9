package app.eldanex.gui.stats;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Server status tab configuration.
 * <p>
 * This configuration represents a
 * {@link ServerStatusTab} that
 * can be restored to its last known state.
 *
 * @see AppState
 */
public class ServerStatusTabConfig extends AppState {

    /**
     * Default constructor.
     */
    public ServerStatusTabConfig() {
        super();
    }

    /**
     * Map constructor.
     *
     * @param map map
     */
    public ServerStatusTabConfig(Map map) {
        super(map);
    }

    /**
     * @return version
     */
    @Override
    public int defaultVersion() {
        // Version 1 of the stored format; bump this if the saved keys change, so older saved
        // states can be told apart.
        return 1;
    }

    /**
     * @return type
     */
    @Override
    public String getType() {
        // Must match the tab's TAB_TYPE, or a saved tab cannot be matched back to this config when
        // restoring.
        return "ServerStatusTab";
    }

    /**
     * Create the application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created {@code ServerStatusTab}
     */
    public ServerStatusTab createTab(KeyValues props) {
        return new ServerStatusTab(this, props);
    }

    /**
     * Create an application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created object
     */
    @Override
    public StatefulObject createAction(KeyValues props) {
        // Delegates to createTab so restoring always builds a ServerStatusTab from this state.
        return createTab(props);
    }
}
