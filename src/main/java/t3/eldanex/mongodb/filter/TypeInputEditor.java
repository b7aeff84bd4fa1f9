package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Value cell of a "$type" rule: a list of the BSON types; the chosen type is the rule's value.
 */
public final class TypeInputEditor extends AbstractValueEditor {

	final Combo typeCombo;
	final DocumentField typeData;

	public static TypeInputEditor create(Composite parent, FieldType type, RefreshTarget callbacks) {
		TypeInputEditor editor = new TypeInputEditor(parent, type, callbacks);
		editor.activate();
		return editor;
	}

	public TypeInputEditor(Composite parent, FieldType type, RefreshTarget callbacks) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0, 0).marginSize(0, 0).build());
		// A null type falls back to STRING. The field name is empty because only the type is used.
		typeData = new DocumentField("", type == null ? FieldType.STRING : type);

		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// Offers exactly the supported types, in their order.
		for (FieldType t : (Iterable<FieldType>) TypedValueEditor.SUPPORTED_TYPES) {
			typeCombo.add(t.toString());
		}
		// Selects the current type. For a read-only combo, SWT sets the text only if it matches
		// one of the items.
		typeCombo.setText(typeData.getType().toString());
		typeCombo.addSelectionListener(new FieldTypeSelectListener(this, callbacks));
		// Added after FieldTypeSelectListener, so the state is saved after that listener has run.
		typeCombo.addListener(SWT.Selection, e -> saveOwnState());
	}

	TypeInputEditor(TypeInputNode node, KeyValues kv) {
		this((Composite) kv.get("parent"),
				node.get("input.type") != null ? FieldType.fromMongoTypeId((Integer) node.get("input.type")) : FieldType.STRING,
				(RefreshTarget) kv.get("callbacks"));
	}

	@Override
	DocumentField getValue3() {
		return typeData;
	}

	@Override
	void commitValue() {
		setBackground(getParent().getBackground());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		typeCombo.setEnabled(enabled);
	}

	@Override
	public AppState captureState() {
		TypeInputNode node = new TypeInputNode();
		// Stored as the MongoDB type id, which the restore constructor reads back with
		// fromMongoTypeId.
		node.put2("input.type", typeData.getType().getMongoTypeId());
		return node;
	}
}
