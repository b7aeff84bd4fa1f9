/*
 * Persisted state for the query profiler tab, reporting type name "QueryProfilerTab" and default
 * version 1; when createAction is called it delegates to createTab, which builds a ProfilerView
 * bound to this state object.
 */
package t3.eldanex.gui.profiler;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class QueryProfilerTab extends AppState {

    public QueryProfilerTab() {
    }

    public QueryProfilerTab(final Map stateInfo) {
        super(stateInfo);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "QueryProfilerTab";
    }

    public ProfilerView createTab(final KeyValues props) {
        return new ProfilerView(this, props);
    }

    @Override
    public StatefulObject createAction(final KeyValues props) {
        return createTab(props);
    }
}
