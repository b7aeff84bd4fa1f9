package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import app.utils.state.AppState;
import app.utils.state.KeyValues;

/**
 * Editor of the single value of a field rule, with a button to choose the value's type.
 */
public final class ValueEditor extends TypedValueEditor {

	/**
	 * Creates and activates an editor; a null factory uses the default cell editors.
	 */
	public static ValueEditor create(Composite parent, AbstractDropPanel owner, FieldType type, Object value,
			RefreshTarget callbacks, EditorFactory factory) {
		ValueEditor editor = new ValueEditor(parent, owner, type, value, callbacks, factory);
		editor.activate();
		return editor;
	}

	public ValueEditor(Composite parent, AbstractDropPanel owner, FieldType type, Object value,
			RefreshTarget callbacks, EditorFactory factory) {
		super(parent, owner, type, value, callbacks, factory);
	}

	/**
	 * Restore path: parent, owner and callbacks come from the binding context.
	 */
	ValueEditor(ValueInputNode node, KeyValues kv) {
		// The type is rebuilt from the stored MongoDB id. A null factory means the default cell
		// editors.
		this((Composite) kv.get("parent"), (AbstractDropPanel) kv.get("owner"), node.getFieldType(), node.getValue(),
				(RefreshTarget) kv.get("callbacks"), null);
	}

	@Override
	protected void refreshEditor() {
		// Rebuilds the cells from the current type and value.
		setValue(value.getType(), value.getValue());
	}

	public static String getSubordinateStateKey() {
		// The same key as ValueRangeEditor uses.
		return "valueEditor";
	}

	public final ValueInputNode toNode() {
		ValueInputNode node = new ValueInputNode();
		// These keys are the ones ValueInputNode reads back: input.type as the MongoDB type id,
		// and input.value as it is.
		node.put2("input.type", value.getType().getMongoTypeId());
		node.put2("input.value", value.getValue());
		return node;
	}

	@Override
	public AppState captureState() {
		return toNode();
	}
}
