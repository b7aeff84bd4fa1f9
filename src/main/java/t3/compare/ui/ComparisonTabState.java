/*
 * AppState subclass stored under the type ComparisonTab for the compare-and-sync feature, with
 * default version 3. createAction builds a new ComparisonTab from this state and the given
 * parameters.
 */
package t3.compare.ui;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ComparisonTabState extends AppState {

    public ComparisonTabState() {
    }

    public ComparisonTabState(Map pMap) {
        super(pMap);
    }

    @Override
    public int defaultVersion() {
        return 3;
    }

    @Override
    public String getType() {
        return "ComparisonTab"; //$NON-NLS-1$
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.COMPARE_AND_SYNC;
    }

    public ComparisonTab createComparisonView(KeyValues pParams) {
        return new ComparisonTab(this, pParams);
    }

    @Override
    public StatefulObject createAction(KeyValues pParams) {
        return createComparisonView(pParams);
    }
}
