/*
 * Saved-state type for BSON archive import tabs: it reports type "BsonArchiveImportTab" with
 * version 1, and createAction rebuilds a BsonArchiveImportTab from the previously saved
 * key-values.
 */
package app.utils.export.jsonimport;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class BsonArchiveImportTabType extends AppState {

    public BsonArchiveImportTabType() {
    }

    public BsonArchiveImportTabType(Map params) {
        super(params);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonArchiveImportTab";
    }

    public BsonArchiveImportTab newTab(KeyValues prevState) {
        return new BsonArchiveImportTab(this, prevState);
    }

    @Override
    public StatefulObject createAction(KeyValues prevState) {
        return newTab(prevState);
    }
}
