package app.eldanex.gui.stats;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Database statistics tab configuration.
 * <p>
 * This configuration represents a {@link DatabaseStatsTab} that can
 * be restored to its last known state.
 *
 * @see AppState
 */
public class DatabaseStatsTabConfig extends AppState {

    /**
     * Default constructor.
     */
    public DatabaseStatsTabConfig() {
    	 super();
    }

    /**
     * Map constructor.
     *
     * @param map map
     */
    public DatabaseStatsTabConfig(Map map) {
        super(map);
    }

    /**
     * @return version
     */
    @Override
    public int defaultVersion() {
        // Version 1 of the stored format; bump this if keys such as "database" change meaning.
        return 1;
    }

    /**
     * @return type
     */
    @Override
    public String getType() {
        // Must match the tab's TAB_TYPE, or a saved tab cannot be matched back to this config when
        // restoring.
        return "DatabaseStatsTab";
    }

    /**
     * Create the application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created {@code DatabaseStatsTab}
     */
    public DatabaseStatsTab createTab(KeyValues props) {
        return new DatabaseStatsTab(this, props);
    }

    /**
     * Create an application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created object
     */
    @Override
    public StatefulObject createAction(KeyValues props) {
        // Delegates to createTab so restoring always builds a DatabaseStatsTab from this state.
        return createTab(props);
    }
}
