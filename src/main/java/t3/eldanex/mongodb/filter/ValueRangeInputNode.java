/*
 * Persisted state node for a from/to value range input, with type "ValueRangeInput" and default
 * version 2. It builds a ValueRangeEditor over itself and exposes the stored field type and both
 * bounds.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.document.FieldType;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ValueRangeInputNode extends AppState {
	
	public ValueRangeInputNode() {
	}
	
	public ValueRangeInputNode(final Map<String,Object> values) {
		super(values);
	}
	
	@Override public int defaultVersion() {
		return 2;
	}
	
	@Override public String getType() {
		return "ValueRangeInput";
	}
	
	public ValueRangeEditor createComponent(final KeyValues factory) {
		return new ValueRangeEditor(this, factory);
	}
	
	final FieldType getFieldType() {
		// The "input.type" entry must be an Integer Mongo type id; any other stored type makes the
		// cast throw ClassCastException.
		return FieldType.fromMongoTypeId((Integer) get("input.type"));
	}
	
	final Object getFrom() {
		// The bounds are returned as raw stored Objects, with no conversion to the field type.
		return get("input.from");
	}
	
	final Object getTo() {
		return get("input.to");
	}
	
	@Override public StatefulObject createAction(KeyValues store) {
		return createComponent(store);
	}
}
