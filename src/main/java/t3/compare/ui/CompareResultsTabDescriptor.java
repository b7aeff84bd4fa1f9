/*
 * Saved-state descriptor for a comparison results tab, built either empty or from a layout map. It
 * reports version 3, the type name "CompareResultsTab" and the compare-and-sync feature.
 * createAction delegates to createResultsTab, which builds a ComparisonResultsTab from this
 * descriptor and the given layout.
 */
package t3.compare.ui;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Descriptor for a tab.
 */
public class CompareResultsTabDescriptor extends AppState {

    public CompareResultsTabDescriptor() {
    }

    public CompareResultsTabDescriptor(Map layout) {
        super(layout);
    }

    @Override
    public int defaultVersion() { return 3; }

    @Override
    public String getType() { return "CompareResultsTab"; }

    @Override
    public AppFeature getAppFeature() { return AppFeature.COMPARE_AND_SYNC; }

    public ComparisonResultsTab createResultsTab(KeyValues layout) {
        return new ComparisonResultsTab(this, layout);
    }

    @Override
    public StatefulObject createAction(KeyValues layout) {
        return createResultsTab(layout);
    }
}
