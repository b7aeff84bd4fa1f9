/*
 * Persisted state node for a condition group, with type "GroupContainer" and default version 1. It
 * builds a ConditionGroup bound to itself and a KeyValues store, and reads the stored glue
 * operator.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class GroupContainerNode extends AppState {
	
	public GroupContainerNode() { }
	
	public GroupContainerNode(final Map<String,Object> values) {
		super(values);
	}
	
	@Override public int defaultVersion() {
		return 1;
	}
	
	@Override public String getType() {
		return "GroupContainer";
	}
	
	public ConditionGroup createComponent(final KeyValues factory) {
		return new ConditionGroup(this, factory);
	}
	
	final LogicalOperator getGlue() {
		// The "glue" entry holds an internal operator name; a non-String value makes this cast
		// throw ClassCastException.
		return LogicalOperator.getByInternalName((String) get("glue"));
	}
	
	@Override public StatefulObject createAction(KeyValues store) {
		return createComponent(store);
	}
}
