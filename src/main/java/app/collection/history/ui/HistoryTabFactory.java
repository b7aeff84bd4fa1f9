/*
 * Persistent application state that builds collection history tabs. It reports the type name
 * "CollectionHistoryTab" and state version 2. Both createTab and createAction produce a tab bound
 * to this state and the given keys.
 */
package app.collection.history.ui;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import t3.store.client.StoreException;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class HistoryTabFactory extends AppState {
    public HistoryTabFactory() {
    }

    public HistoryTabFactory(Map backup) {
        super(backup);
    }


    @Override
    public int defaultVersion() {
        return 2;
    }




    @Override
    public String getType() {
        return "CollectionHistoryTab";
    }



    public CollectionHistoryTab createTab(KeyValues keys) {
        try {
            return new CollectionHistoryTab(this, keys);
        } catch (StoreException | TimeoutException e) {
            // Store and timeout failures from the tab constructor are rethrown unchecked, so
            // callers of createTab and createAction declare no checked exceptions.
            throw new RuntimeException(e);
        }
    }


    @Override
    public StatefulObject createAction(KeyValues keys) {
        return createTab(keys);
    }
}
