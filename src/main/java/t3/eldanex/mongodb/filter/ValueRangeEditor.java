package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import t3.utils.docsview.fieldeditor.BoundTextField;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Editor of the two bounds of a range rule ("between"): the first bound is the typed value of the
 * base class, the second one shares its type.
 */
public final class ValueRangeEditor extends TypedValueEditor {

	// Set while the base constructor runs setValue, so these fields carry no initializers.
	private Label andLabel;
	private BaseFieldComposite secondEditor;
	private DocumentField secondValue;

	public static ValueRangeEditor create(Composite parent, AbstractDropPanel owner, FieldType type, Object value,
			RefreshTarget callbacks) {
		ValueRangeEditor editor = new ValueRangeEditor(parent, owner, type, value, callbacks);
		editor.activate();
		return editor;
	}

	/**
	 * The value is the first bound, or a two-element array holding both bounds.
	 */
	public ValueRangeEditor(Composite parent, AbstractDropPanel owner, FieldType type, Object value,
			RefreshTarget callbacks) {
		super(parent, owner, type, firstOf(value), callbacks);
		// The second bound is taken only from a two-element array whose second element is not
		// null. Otherwise it keeps what setValue built, a default of the type.
		if (value instanceof Object[] && ((Object[]) value).length == 2 && ((Object[]) value)[1] != null) {
			setSecondValue(((Object[]) value)[1]);
		}
	}

	ValueRangeEditor(ValueRangeInputNode node, KeyValues kv) {
		this((Composite) kv.get("parent"), (AbstractDropPanel) kv.get("owner"), node.getFieldType(),
				new Object[] { node.getFrom(), node.getTo() }, (RefreshTarget) kv.get("callbacks"));
	}

	/**
	 * An empty array gives null as the first bound; a value that is not an array is the first
	 * bound itself.
	 */
	private static Object firstOf(Object value) {
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			return values.length > 0 ? values[0] : null;
		}
		return value;
	}

	@Override
	protected void setupLayout() {
		// Four columns: type, from, "and", to.
		setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).spacing(5, 5).marginSize(0, 0).build());
	}

	/**
	 * The first bound is set by the base class; the second bound follows its type and is built
	 * after it, so the cells stay in the order type, from, "and", to.
	 */
	@Override
	protected void setValue(FieldType type, Object jsonEncoded) {
		super.setValue(type, jsonEncoded);
		Object second = null;
		// If the type changed, the previous second bound is converted to the new type instead of
		// being dropped.
		if (secondValue != null) {
			second = secondValue.getType() == value.getType() ? secondValue.getValue()
					: defaultValues.convertValue(secondValue.getType(), secondValue.getValue(), value.getType());
		}
		// With no earlier bound, or a conversion that gave null, the second bound falls back to
		// the type's default.
		if (second == null) {
			second = defaultValues.createValue(value.getType());
		}
		// Always rebuilt with the first bound's type, so both bounds share one type.
		secondValue = new DocumentField("", value.getType(), second);

		// The old cells are disposed before new ones are added, so running setValue again leaves
		// no duplicate cells.
		if (!SwtUtils.isWidgetDisposedOrNull(andLabel)) {
			andLabel.dispose();
		}
		if (!SwtUtils.isWidgetDisposedOrNull(secondEditor)) {
			secondEditor.dispose();
		}
		andLabel = new Label(this, SWT.NONE);
		andLabel.setText("and");
		andLabel.setBackground(getBackground());
		andLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).build());

		secondEditor = CellEditorFactory.createFieldEditor(value.getType(), this);
		secondEditor.setValue(second);
		secondEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		if (secondEditor instanceof BoundTextField) {
			BoundTextField field = (BoundTextField) secondEditor;
			Color defaultBg = Theme.resolveColorFrom("primary-background", field.getText().getBackground());
			// Same deferred validation as the first bound: an invalid entry is marked and not
			// taken over.
			field.executeLater(() -> {
				if (field.currentValue().getErrorMessage() != null) {
					field.getText().setBackground(ColorUtil.searchNoMatchBackground());
				} else {
					field.getText().setBackground(defaultBg);
					secondValue.setValue(field.currentValue().getValue());
				}
				// The state is saved and the query refreshed after every check, whether the entry
				// was valid or not.
				saveOwnState();
				callbacks.projectionChanged();
			});
		}
	}

	private void setSecondValue(Object second) {
		// The field and its editor are set together so that they stay in step.
		secondValue.setValue(second);
		secondEditor.setValue(second);
	}

	@Override
	protected void refreshEditor() {
		// Read before setValue rebuilds the cells, then written back into both the field and its
		// editor.
		Object second = secondValue.getValue();
		setValue(value.getType(), value.getValue());
		setSecondValue(second);
	}

	/**
	 * The second bound.
	 */
	public DocumentField getValueData() {
		return secondValue;
	}

	/**
	 * The editor of the second bound.
	 */
	public BaseFieldComposite getValueEditor() {
		return secondEditor;
	}

	@Override
	void commitValue() {
		super.commitValue();
		// Checked because setValue disposes and recreates both widgets.
		if (!SwtUtils.isWidgetDisposedOrNull(andLabel)) {
			andLabel.setBackground(getBackground());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(secondEditor)) {
			secondEditor.setBackground(getBackground());
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!SwtUtils.isWidgetDisposedOrNull(secondEditor)) {
			secondEditor.setEnabled(enabled);
		}
	}

	public static String getSubordinateStateKey() {
		return "valueEditor";
	}

	public final ValueRangeInputNode toNode() {
		ValueRangeInputNode node = new ValueRangeInputNode();
		node.put2("input.type", value.getType().getMongoTypeId());
		node.put2("input.from", value.getValue());
		// The second bound is stored under input.to, which the restore constructor reads back
		// through getTo.
		node.put2("input.to", secondValue.getValue());
		return node;
	}

	@Override
	public AppState captureState() {
		return toNode();
	}
}
