package app.eldanex.gui.stats;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Collection statistics tab configuration.
 * <p>
 * This configuration represents a {@link CollectionStatsTab} that can
 * be restored to its last known state.
 *
 * @see AppState
 */
public class CollectionStatsTabConfig extends AppState {

    /**
     * Default constructor.
     */
    public CollectionStatsTabConfig() {
        super();
    }

    /**
     * Map constructor.
     *
     * @param map map
     */
    public CollectionStatsTabConfig(Map map) {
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
        // Must match the type string of the tab, or a saved tab cannot be matched back to this
        // config when restoring.
        return "CollectionStatsTab";
    }

    /**
     * Create the application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created {@code CollectionStatsTab}
     */
    public CollectionStatsTab createTab(KeyValues props) {
        return new CollectionStatsTab(this, props);
    }

    /**
     * Create an application object represented by this state object.
     *
     * @param props Properties
     * @return the newly created object
     */
    @Override
    public StatefulObject createAction(KeyValues props) {
        // Delegates to createTab so restoring always builds a CollectionStatsTab from this state.
        return createTab(props);
    }
}
