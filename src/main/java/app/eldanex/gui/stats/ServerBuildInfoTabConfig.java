package app.eldanex.gui.stats;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Server build information tab configuration.
 * <p>
 * This configuration represents a {@link ServerBuildInfoTab} that can
 * be restored to its last known state.
 *
 * @see AppState
 */
public class ServerBuildInfoTabConfig extends AppState {

    /**
     * Default constructor.
     */
    public ServerBuildInfoTabConfig() {
    	 super();
    }

    /**
     * Map constructor.
     *
     * @param map map
     */
    public ServerBuildInfoTabConfig(Map map) {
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
        // Must match the type string the tab uses, or a saved tab cannot be matched back to this
        // config when restoring.
        return "ServerBuildInfoTab";
    }

    /**
     * Create the application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created {@code ServerBuildInfoTab}
     */
    public ServerBuildInfoTab createTab(KeyValues props) {
        return new ServerBuildInfoTab(this, props);
    }

    /**
     * Create an application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created object
     */
    @Override
    public StatefulObject createAction(KeyValues props) {
        // Delegates to createTab so restoring always builds a ServerBuildInfoTab from this state.
        return createTab(props);
    }
}
