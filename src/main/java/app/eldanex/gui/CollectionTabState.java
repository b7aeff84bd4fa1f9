package app.eldanex.gui;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a collection tab; restoring it builds a new CollectionTab through createAction.
 */
public class CollectionTabState extends AppState
{

    // ------ Constructors -----------------------------------------

    /***
     *  CollectionTabState constructor
     */

    public CollectionTabState()
    {
    }

    /***
     *  CollectionTabState constructor
     *
     *  @param properties  a table containing constructor arguments
     */

    public CollectionTabState(Map properties)
    {
        // The properties table is passed unchanged to AppState.
        super(properties);
    }

    /**
     * A state's version decides how saved keys are read back, so raising this affects how older
     * saved tabs are restored.
     */
    @Override
    public int defaultVersion()
    {
        return 2;
    }

    @Override
    public String getType() { return "CollectionTab"; }

    /**
     * Each call builds a new tab; nothing here caches or reuses an earlier one.
     */
    public CollectionTab createCollectionTab(KeyValues keys)
    {
        return new CollectionTab(this, keys);
    }

    @Override
    public AppFeature getAppFeature() { return AppFeature.COLLECTION_TAB; }

    @Override
    public StatefulObject createAction(KeyValues keys)
    {
        // Restoring this state always yields a new CollectionTab bound to this state and the
        // given keys.
        return createCollectionTab(keys);
    }
}
