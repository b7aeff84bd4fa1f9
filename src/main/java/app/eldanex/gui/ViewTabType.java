/*
 * Describes the "ViewTab" kind of stored application state at default version 1, tied to the
 * collection tab feature. createAction builds a ViewTab from the given properties through newView,
 * and the map constructor passes stored state to AppState.
 */
package app.eldanex.gui;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ViewTabType extends AppState {

    public ViewTabType()
    {
    }

    public ViewTabType(Map state)
    {
        super(state);
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType() {
        return "ViewTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.COLLECTION_TAB;
    }

    public ViewTab newView(KeyValues properties){
        return new ViewTab(this, properties);
    }

    @Override
    public StatefulObject createAction(KeyValues properties) {
        return newView(properties);
    }
}
