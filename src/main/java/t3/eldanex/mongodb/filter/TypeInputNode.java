/*
 * Persisted state node for a type input, with type "TypeInput" and default version 1. createAction
 * delegates to createComponent, which builds a TypeInputEditor over this node and the given store.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class TypeInputNode extends AppState {
	
	public TypeInputNode() {
	}
	
	public TypeInputNode(final Map<String,Object> values) {
		super(values);
	}
	
	@Override public int defaultVersion() {
		return 1;
	}
	
	@Override public String getType() {
		return "TypeInput";
	}
	
	public TypeInputEditor createComponent(final KeyValues factory) {
		return new TypeInputEditor(this, factory);
	}
	
	@Override public StatefulObject createAction(KeyValues store) {
		return createComponent(store);
	}
}
