/*
 * Serves as the saved state type for bookmark tabs. It reports the type tag "BookmarkTab" and
 * default version 2, and builds a BookmarkTab tied to this state from key values; createAction
 * hands its work to newTab.
 */
package t3.eldanex.gui.actions;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class BookmarkTabState extends AppState {

    @Override
    public int defaultVersion() {
        return 2;
    }

    @Override
    public String getType() {
        return "BookmarkTab";
    }

    public BookmarkTabState(final Map map) {
        super(map);
    }

    public BookmarkTab newTab(final KeyValues kv) {
        return new BookmarkTab(this, kv);
    }

    public BookmarkTabState() {

    }

    @Override
    public StatefulObject createAction(KeyValues kv) {
        return this.newTab(kv);
    }


}
