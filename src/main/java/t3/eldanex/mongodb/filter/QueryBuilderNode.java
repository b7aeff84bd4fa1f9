/*
 * Persisted state node for the visual query builder, with type "QueryBuilder" and default version
 * 1. Both createComponent and createAction build a VisualQueryBuilder bound to this node and the
 * given KeyValues store.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class QueryBuilderNode extends AppState {
	
	public QueryBuilderNode() { }
	
	public QueryBuilderNode(final Map<String,Object> values) {
		super(values);
	}
	
	@Override public int defaultVersion() {
		return 1;
	}
	
	@Override public String getType() {
		return "QueryBuilder";
	}
	
	public VisualQueryBuilder createComponent(final KeyValues factory) {
		return new VisualQueryBuilder(this, factory);
	}
	
	@Override public StatefulObject createAction(KeyValues store) {
		return createComponent(store);
	}
}
