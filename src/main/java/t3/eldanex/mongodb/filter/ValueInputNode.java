package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.document.FieldType;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Persisted state of a single value input, stored as type "ValueInput" at version 1 with the MongoDB
 * type id and the value. It builds a ValueEditor.
 */
public class ValueInputNode extends AppState {

	public ValueInputNode() {
	}

	public ValueInputNode(final Map<String, Object> values) {
		super(values);
	}

	@Override public int defaultVersion() {
		return 1;
	}

	@Override public String getType() {
		return "ValueInput";
	}

	public ValueEditor createComponent(final KeyValues factory) {
		// The key values supply the parent, owner and callbacks.
		return new ValueEditor(this, factory);
	}

	final FieldType getFieldType() {
		// Reads back the Integer id that ValueEditor.toNode stores under input.type.
		return FieldType.fromMongoTypeId((Integer) get("input.type"));
	}

	final Object getValue() {
		return get("input.value");
	}

	@Override public StatefulObject createAction(KeyValues store) {
		return createComponent(store);
	}
}
