/*
 * State object for the index hint panel: it reports the type name "IndexHintComposite" and default
 * version 3, and builds a new panel from itself plus the given key values. createAction delegates
 * to createComponent, so each call to either returns a new panel.
 */
package app.eldanex.gui;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class IndexHintComponent extends AppState {


    public IndexHintComponent() {
        super();
    }

    public IndexHintComponent(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 3;
    }

    @Override
    public String getType() {
        return "IndexHintComposite";
    }

    public IndexHintComposite createComponent(KeyValues keyValues) {
        return new IndexHintComposite(this, keyValues);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return createComponent(keyValues);
    }

}
