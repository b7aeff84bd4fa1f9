/*
 * Provides one row of a visual MongoDB query builder: a single field condition, made of a drag
 * handle, a field name combo, an operator combo, a duplicate/delete toolbar and, on a second row,
 * a value editor with an include checkbox. The current operator decides which value editor is
 * built; applyOperator is the one place that swaps editors and re-lays them out. The editor turns
 * its widgets into filter text in getDefaultText, and the static parse method turns a parsed
 * filter value back into a FieldBinding that applyRule can load. The updatingField flag stops
 * field combo edits made by refresh from being reported as projection changes.
 */
package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FieldValueHandler;
import app.utils.Platform2;
import app.utils.RegexFlags;
import app.utils.TextUtils2;
import app.utils.TriState;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.uuid.BsonUtils;
import t3.utils.indent.WriterStates;
import t3.utils.extjson.writers.WriterFactory;
import t3.utils.datefilter.JsonKeyUnquoter;
import t3.utils.datefilter.StringEscaper;
import t3.utils.docsview.editors.CellEditorFactory;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class FieldRuleEditor extends AbstractDropPanel implements StatefulObject
{
	// === Constants & Static Utilities ===
	static final String		ARRAY_ELEMENT_LABEL	= "<Array Element>";
	private static final String FIELD_RULE_KIND	= "FieldRule";

	// === Swt Widgets ===
	protected Combo					fieldCombo;

	protected AbstractValueEditor			valueEditor;

	private Combo            operatorCombo;

	Composite                       valueComposite;

	private Button           includeButton;

	// === Components ===
	private FieldValueHandler formatter = new BsonUtils();

	// === State ===
	private FieldOperator operator = FieldOperator.EQUALS;

	Label                            dragHandle;

	private ToolBar                  toolBar;

	private FieldNameCombo			autoComplete;

	// === Mutable internal state ===
	private boolean updatingField;

	// === Factory Methods ===
	public static FieldRuleEditor create(Composite parent, ConditionGroup container)
	{
		// Starts from an empty string field, so the editor opens with an EQUALS rule and no field
		// path.
		return create(parent, container, new DocumentField("", FieldType.STRING));
	}

	/**
	 * Creates and activates an editor for the given field.
	 */
	public static FieldRuleEditor create(Composite parent, ConditionGroup container, DocumentField field)
	{
		// The editor is activated only after its constructor has built every widget.
		FieldRuleEditor editor = new FieldRuleEditor(parent, container, field);
		editor.activate();
		return editor;
	}

	/**
	 * Creates and activates an editor for the given binding.
	 */
	public static FieldRuleEditor create(Composite parent, ConditionGroup container, FieldBinding binding)
	{
		FieldRuleEditor editor = new FieldRuleEditor(parent, container, binding);
		editor.activate();
		return editor;
	}

	// === Constructors ===
	public FieldRuleEditor(Composite parent, ConditionGroup container, DocumentField field)
	{
		// Wraps the field in an EQUALS binding and delegates to the binding constructor.
		this(parent, container, new FieldBinding(field, FieldOperator.EQUALS));
	}

	public FieldRuleEditor(Composite parent, ConditionGroup container, FieldBinding binding)
	{
		super(parent, SWT.BORDER, container);

		// Row one uses four columns: drag handle, field combo, operator combo and toolbar; the
		// value composite below spans all four.
		setLayout(GridLayoutBuilder.create()
								   .columns(4)
								   .equalWidthColumns(false)
								   .spacing(5, 5)
								   .marginSize(3, 3)
								   .build());
		enableDrag(this);

		dragHandle = new Label(this, SWT.NONE);
		dragHandle.setImage(IconRegistry2.getIcon(GuiIcon.Move));
		dragHandle.setToolTipText("Drag this icon to move this query criterion");
		dragHandle.setLayoutData(LayoutDataBuilder.create()
												  .alignment(SWT.FILL, SWT.CENTER)
												  .build());
		// On Linux the drag handle gets no mouse listener for starting drags; it still gets a drag
		// source through enableDrag like the other controls.
		if (!Platform2.isLinux())
		{
			dragHandle.addMouseListener(new DragStartListener(this));
		}

		enableDrag(dragHandle);

		fieldCombo = (Combo) WidgetFactory2.comboFactory.createWidget(this);

		if (binding.key != null)
		{
			// The binding path is escaped before display, so the combo shows the escaped text
			// rather than the raw path.
			fieldCombo.setText(StringEscaper.TextEscaper.escape(binding.key.getPath()));
		}

		fieldCombo.setLayoutData(LayoutDataBuilder.create()
												  .grab(true, false)
												  .alignment(SWT.FILL, SWT.CENTER)
												  .build());

		if (parentPanel.isArrayElementAllowed())
		{
			// The label is appended before any names are loaded, so select(0) below picks it when
			// the combo held no other items; refresh later rebuilds the list with the label first.
			fieldCombo.add(ARRAY_ELEMENT_LABEL);
			// Select the array element entry when no field or "$eq" is shown.
			String text = fieldCombo.getText();
			if (!text.isEmpty())
			{
				// A "$eq" text is treated like no field, so an equality on the element itself
				// shows as the array element entry.
				if (text.equals("$eq"))
				{
					fieldCombo.select(0);
				}
			}
			else
			{
				fieldCombo.select(0);
			}
		}

		enableDrag(fieldCombo);

		updatingField = false;

		fieldCombo.addModifyListener(event ->
		{
			// Skipped while refresh rebuilds the items, so only user edits notify the editor
			// factory.
			if (updatingField)
			{
				return;
			}
			parentPanel.getEditorFactory().projectionChanged();
		});

		ShortcutTable shortcuts = new ShortcutTable();
		// A matching key press in the field combo commits the whole query through the editor
		// factory.
		shortcuts.newBuilder(ShortcutBinder.plainKeyMatcher())
				 .runOnMatch(() -> parentPanel.getEditorFactory().commit());
		fieldCombo.addKeyListener(ShortcutListeners.keyListener(shortcuts));
		autoComplete = new FieldNameCombo(fieldCombo, container.getFieldNames(), parentPanel.isAutoCompleteEnabled());

		DropTargets.install(fieldCombo, this);
		bindControl(fieldCombo, "field");

		operatorCombo = (Combo) WidgetFactory2.readOnlyComboFactory.createWidget(this);
		operatorCombo.setLayoutData(LayoutDataBuilder.create()
													 .alignment(SWT.FILL, SWT.CENTER)
													 .build());

		// Items are added in enum order, so each combo index equals the operator's ordinal;
		// select(initial.ordinal()) below depends on that.
		for (FieldOperator op : FieldOperator.values())
		{
			operatorCombo.add(op.toString());
		}

		// Restore operator from binding if provided, otherwise default to
		// EQUALS.
		FieldOperator initial = FieldOperator.EQUALS;
		if (binding.converter != null)
		{
			initial = binding.converter;
		}
		operator = initial;

		operatorCombo.select(initial.ordinal());
		operatorCombo.addSelectionListener(new OperatorSelectionListener(this));

		enableDrag(operatorCombo);

		bindControl(operatorCombo, "operator");

		// Create the toolbar for duplicate and delete
		// actions.
		toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
		toolBar.setLayoutData(LayoutDataBuilder.create()
											   .alignment(SWT.RIGHT, SWT.CENTER)
											   .grab(false, false)
											   .build());

		var copyItem = new ToolItem(toolBar, SWT.PUSH);
		copyItem.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));
		copyItem.setToolTipText("Duplicate this field rule");
		copyItem.addSelectionListener(new RemoveGroupOnSelect(this));

		var removeItem = new ToolItem(toolBar, SWT.PUSH);
		removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		removeItem.setToolTipText("Remove this field rule");
		removeItem.addSelectionListener(new RemoveListener(this));

		// Value composite spanning the whole row
		valueComposite = new SpacedComposite(this);
		valueComposite.setLayoutData(LayoutDataBuilder.create()
													  .grab(true, false)
													  .span(4, 1)
													  .alignment(SWT.FILL, SWT.CENTER)
													  .build());

		valueComposite.setLayout(GridLayoutBuilder.create()
												  .columns(2)
												  .equalWidthColumns(false)
												  .spacing(0, 0)
												  .marginSize(0, 0)
												  .margins(0, 0, 0, 0)
												  .build());
		valueComposite.setBackground(parent.getBackground());

		valueEditor = AbstractValueEditor.create(valueComposite, this, parentPanel.getEditorFactory());

		// When AbstractValueEditor.create returns no editor, one is built from the binding. attachContext
		// then copies in the binding's values.
		if (valueEditor == null)
		{
			// No editor was created: build one from the binding's operator
			// and value.
			FieldType     t     = binding.key == null ? FieldType.STRING : binding.key.getType();
			Object        v     = binding.key == null ? "" : binding.key.getValue();

			applyOperator(binding.converter, t, v);

			attachContext(binding);
		}

		// Runs before includeButton exists; layoutValueEditor checks for a null button and skips
		// the reordering in that case.
		layoutValueEditor();

		includeButton = new Button(valueComposite, SWT.CHECK);
		includeButton.setLayoutData(LayoutDataBuilder.create()
													 .grab(false, false)
													 .alignment(SWT.CENTER, SWT.CENTER)
													 .indent(5, 0)
													 .build());
		// A new rule starts included; getState reads this checkbox.
		includeButton.setSelection(true);
		includeButton.setToolTipText("Include this field rule");
		includeButton.addSelectionListener(new RuleSelectionListener(this));
		bindControl(includeButton, "include");

		// refresh loads the container's field names into the combo while keeping the text already
		// shown.
		refresh();

		updateLabelColors();
	}

	/**
	 * Copies the binding's first field type and value into the editor's first value and, for a
	 * range editor, the secondary field into its second value, then ends editing so the editor
	 * takes the new values. Nothing happens when the binding has no key.
	 */
	private void attachContext(FieldBinding binding)
	{
		if (binding.key != null)
		{
			if (valueEditor.getValue3() != null)
			{
				valueEditor.getValue3().setType(binding.key.getType());
				valueEditor.getValue3().setValue(binding.key.getValue());
			}

			if (valueEditor instanceof ValueRangeEditor)
			{
				ValueRangeEditor rang = (ValueRangeEditor) valueEditor;

				rang.getValueData().setType(binding.secondaryKey.getType());
				rang.getValueData()
					.setValue(binding.secondaryKey.getValue());
			}

			valueEditor.onEditEnd();
		}
	}

	// Restores an editor from saved state
	FieldRuleEditor(FieldRule state, KeyValues kv)
	{
		// Rebuilds a default editor inside the parent and container stored in the key values, then
		// reads the saved control values back into the widgets.
		this((Composite) kv.get("parent"), (ConditionGroup) kv.get("container"), new DocumentField("", FieldType.STRING));

		captureControls();
		// Must follow captureControls, because enabling depends on the restored include checkbox.
		updateEnabledState();
	}

	@Override
	public void onRestored()
	{
		// Stores the state again once restoring is finished.
		saveOwnState();
	}

	/**
	 * Only a range operator with a range editor already in place produces a two value binding;
	 * every other case wraps the field alone. Example: forward true on a range keeps the editor's
	 * second value and makes the field the lower bound; forward false keeps the first value and
	 * makes the field the upper bound.
	 */
	private FieldBinding buildCriterion(DocumentField field, boolean forward)
	{
		if (operator.isRangeOperator())
		{
			if (valueEditor instanceof ValueRangeEditor)
			{
				DocumentField v1;
				DocumentField v2;
				if (forward)
				{
					// the given field becomes the first value, the range
					// editor's second value is kept
					v1 = field;
					v2 = ((ValueRangeEditor) valueEditor).getValueData();
				}
				else
				{
					// the editor's first value is kept, the given field
					// becomes the second value
					v1 = valueEditor.getValue3();
					v2 = field;
				}

				// Both bounds take the new field's name so the binding refers to one field path.
				v1.setName(field.getName());
				v2.setName(field.getName());
				return new FieldBinding(v1, v2, operator);
			}
		}

		return new FieldBinding(field, operator);
	}

	/**
	 * Sets a single-field rule by wrapping the provided DocumentField into a
	 * binding.
	 */
	public void setRule(DocumentField field)
	{
		setRule(field, false);
	}

	/**
	 * Sets a rule from a DocumentField; for range operators, forward decides
	 * whether the field becomes the first or the second value.
	 */
	public void setRule(DocumentField field, boolean forward)
	{
		// An operator that does not fit the field type falls back to EQUALS, e.g. a text operator
		// for a NUMBER_INT field.
		if (!isOperatorApplicable(field, operator))
		{
			operator = FieldOperator.EQUALS;
		}

		applyRule(buildCriterion(field, forward));
	}

	/**
	 * Restore this editor's UI and internal state from a FieldBinding model.
	 * The field portion of the binding is applied to the field combo and the
	 * operator/value editor are restored from the binding's operator and value.
	 *
	 * @param state the binding holding the field, values and operator
	 */
	public void applyRule(FieldBinding state)
	{
		DocumentField entry  = null;
		DocumentField part2 = null;

		if (state != null)
		{
			entry = state.key;
			part2 = state.secondaryKey;
		}

		if (entry != null)
		{
			fieldCombo.setText(StringEscaper.TextEscaper.escape(entry.getPath()));
		}

		FieldType propType;
		Object    value;

		if (entry != null && TypedValueEditor.SUPPORTED_TYPES.contains(entry.getType()))
		{
			propType = entry.getType();
			value = entry.getValue();
		}
		else
		{
			propType = FieldType.STRING;
			value = "";
		}

		if (value == null)
		{
			// Builds the no value editor directly instead of calling applyOperator, so no state is
			// saved here.
			operator = FieldOperator.IS_NULL;
			setOperatorText(operator.toString());

			if (valueEditor != null)
			{
				valueEditor.discardState();
				valueEditor.dispose();
			}

			valueEditor = NoValueEditor.create(valueComposite);
			layoutValueEditor();
		}
		else if (entry instanceof ArrayField || entry instanceof ObjectField)
		{
			operator = FieldOperator.CUSTOM;

			setOperatorText(operator.toString());
			var writer = WriterFactory.defaultSerializers();

			// The array or object is serialized to filter text and edited as a string under
			// CUSTOM.
			String data = writer.format(entry.toBson(new BsonUtils()));
			applyOperator(operator, FieldType.STRING, data);
		}
		else
		{
			// Looks the current operator up again by its own name, so the operator in place before
			// the call is kept.
			operator = FieldOperator.getByString(getOperatorName());
			setOperatorText(operator.toString());

			// Ensure the type we use for editor restoration is one that
			// TypedValueEditor.SUPPORTED_TYPES recognizes.
			if (!TypedValueEditor.SUPPORTED_TYPES.contains(propType))
			{
				propType = FieldType.STRING;
			}

			// If the operator is a range operator and the binding provides a
			// part2 value, convert to an array so the ValueRangeEditor
			// can restore both values.
			if (operator.isRangeOperator() && part2 != null)
			{
				if (part2.getType().equals(propType))
				{
					if (part2.getValue() != null)
					{
						// Only a same-typed, non-null second value is paired with the first into a
						// two element array, e.g. {5, 10}, for the range editor; otherwise the
						// range editor gets the single value.
						value = new Object[] { value, part2.getValue() };
					}
				}
			}

			applyOperator(operator, propType, value);
		}
	}

	// === Getters ===
	public String getFieldName()
	{
		return fieldCombo.getText();
	}

	// === Setters ===

	/**
	 * Set the displayed field name for this editor.
	 *
	 * @param field String field to display
	 */
	public void setFieldName(String field)
	{
		fieldCombo.setText(field);
	}

	/**
	 * Add a new selectable field name into the combo.
	 *
	 * @param option field name to add to combo box
	 */
	public void addFieldOption(String option)
	{
		fieldCombo.add(option);
	}

	public void setOperatorText(String text)
	{
		operatorCombo.setText(text);
	}

	public String getOperatorName()
	{
		return operator.toString();
	}

	public DocumentField getValueRule()
	{
		// Returns the first value of the current editor; with a range editor the second value
		// comes from getValueData.
		return valueEditor.getValue3();
	}

	/**
	 * Moves focus to the value editor.
	 */
	public void resetValue()
	{
		valueEditor.requestFocus();
	}

	public void focusField()
	{
		fieldCombo.setFocus();
	}

	public boolean hasArrayElementItem()
	{
		// Checks only the first item, where the array element label is always placed.
		return fieldCombo.getItemCount() > 0 && fieldCombo.getItem(0)
														  .equals(ARRAY_ELEMENT_LABEL);
	}

	public boolean isArrayElementSelected()
	{
		return fieldCombo.getText().equals(ARRAY_ELEMENT_LABEL);
	}

	public void addArrayElementItem()
	{
		fieldCombo.add(ARRAY_ELEMENT_LABEL, 0);
	}

	public void removeArrayElementItem()
	{
		// Removes whatever item sits first; callers are expected to check hasArrayElementItem
		// before calling.
		fieldCombo.remove(0);
	}

	public void refreshFromOperator()
	{
		// Reads the operator from the combo text, so this follows a user pick in the operator
		// combo.
		FieldOperator damn = FieldOperator.getByString(operatorCombo.getText());

		// A text search editor already in place, such as one restored with the rule, keeps its
		// language and options. A range editor restored with the rule keeps its second value; the
		// rule is not yet initialized then, and an operator picked later rebuilds the editor.
		if (damn == FieldOperator.TEXT_INDEX_SEARCH && valueEditor instanceof TextSearchEditor ||
			!isInitialized() && valueEditor instanceof ValueRangeEditor && damn.isRangeOperator())
		{
			operator = damn;
			layoutValueEditor();
			return;
		}

		// Carries the current value over to the new editor; with no editor or no value an empty
		// STRING is passed.
		DocumentField value = valueEditor == null ? null : valueEditor.getValue3();

		applyOperator(damn, value == null ? FieldType.STRING : value.getType(), value == null ? "" : value.getValue());
	}

	/**
	 * These operators take their value as plain text: applyOperator builds a STRING editor for
	 * them and locks its type button.
	 */
	private boolean isStringOperator(FieldOperator operator)
	{
		if (operator == FieldOperator.STARTS_WITH ||
				operator == FieldOperator.DOES_NOT_START_WITH ||
				operator == FieldOperator.ENDS_WITH ||
				operator == FieldOperator.DOES_NOT_END_WITH ||
				operator == FieldOperator.CONTAINS ||
					operator == FieldOperator.DOES_NOT_CONTAIN ||
						operator == FieldOperator.IN ||
						operator == FieldOperator.NIN ||
				operator == FieldOperator.ALL ||
				operator == FieldOperator.CUSTOM)
		{
			return true;
		}
		return false;
	}

	private void applyOperator(FieldOperator operator, FieldType type, Object value)
	{
		// A null operator is only stored; no editor is built.
		if (operator == null)
		{
			this.operator = operator;
		}
		else
		{
			if (valueEditor != null)
			{
				valueEditor.discardState();
				valueEditor.dispose();
			}

			if (operator == FieldOperator.TYPE ||
				operator == FieldOperator.DOES_NOT_HAVE_TYPE)
			{
				valueEditor = createTypeEditor(type);
				this.operator = operator;
			}
			else if (operator == FieldOperator.EXISTS || operator == FieldOperator.DOES_NOT_EXIST || operator == FieldOperator.IS_NULL || operator == FieldOperator.IS_NOT_NULL)
			{
				valueEditor = createEmptyEditor();
				this.operator = operator;
			}
			else if (operator.isRangeOperator())
			{
				valueEditor = createRangeEditor(type, value);
				this.operator = operator;
			}
			else if (isStringOperator(operator))
			{
				// The current value is converted to a string so, for example, a number picked
				// before switching to CONTAINS stays as its text; a failed conversion gives "".
				value = new BsonUtils().convertValue(type, value, FieldType.STRING);
				if (value == null)
				{
					value = "";
				}

				EditorFactory factory = null;

				if (operator == FieldOperator.CUSTOM)
				{
					// CUSTOM rules are edited with a regex field editor instead of the default
					// string editor.
					factory = (ftype, composite) -> CellEditorFactory.createRegexFieldEditor(composite);
				}
				valueEditor = createEditor(FieldType.STRING, value, factory);
				this.operator = operator;

				((TypedValueEditor) valueEditor).typeButton.setEnabled(false);
			}
			else if (operator == FieldOperator.TEXT_INDEX_SEARCH)
			{
				// Text index search uses its own editor for the search
				// expression.
				value = new BsonUtils().convertValue(type, value, FieldType.STRING);
				if (value == null)
				{
					value = "";
				}

				valueEditor = createTextSearchEditor(value);
				this.operator = operator;
			}
			else
			{
				valueEditor = createEditor(type, value, null);
				this.operator = operator;
			}

			layoutValueEditor();
			saveOwnState();
		}
	}

	private TypeInputEditor createTypeEditor(FieldType type)
	{
		return TypeInputEditor.create(valueComposite, type, parentPanel.getEditorFactory());
	}

	private NoValueEditor createEmptyEditor()
	{
		return NoValueEditor.create(valueComposite);
	}

	private ValueRangeEditor createRangeEditor(FieldType type, Object value)
	{
		return ValueRangeEditor.create(valueComposite, this, type, value, parentPanel.getEditorFactory());
	}

	private ValueEditor createEditor(FieldType type, Object value, EditorFactory factory)
	{
		return ValueEditor.create(valueComposite, this, type, value, parentPanel.getEditorFactory(), factory);
	}

	private TextSearchEditor createTextSearchEditor(Object value)
	{
		return TextSearchEditor.create(valueComposite, this, value, parentPanel.getEditorFactory());
	}

	/**
	 * Moving the editor above the include checkbox keeps it in the first grid column after an
	 * editor swap, since new widgets are added last.
	 */
	private void layoutValueEditor()
	{
		valueEditor.setLayoutData(LayoutDataBuilder.create()
												   .grab(true, false)
												   .alignment(SWT.FILL, SWT.CENTER)
												   .build());

		if (!SwtUtils.isWidgetDisposedOrNull(includeButton))
		{
			valueEditor.moveAbove(includeButton);
			Object layoutData = includeButton.getLayoutData();
			if (layoutData instanceof GridData grid)
			{
				// The checkbox sits at the top for text search and is centered for every other
				// editor.
				grid.verticalAlignment = operator == FieldOperator.TEXT_INDEX_SEARCH
										 ? SWT.TOP
										 : SWT.CENTER;
			}
		}

		// Text search builds its expression from the search editor alone, so the field name is not
		// editable then.
		fieldCombo.setEnabled(operator != FieldOperator.TEXT_INDEX_SEARCH);
	}

	/**
	 * Each control of the row becomes a move drag source carrying text, so a drag can start
	 * anywhere on the rule.
	 */
	private void enableDrag(Control control)
	{
		DragSource source = new DragSource(control, DND.DROP_MOVE);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		source.addDragListener(new RuleDragListener(this, () -> this));
	}

	private String formatValue(DocumentField entry)
	{
		if (entry == null)
		{
			return "";
		}
		else
		{
			// A null value is written as the literal null; any other value goes through the
			// formatter's default converter.
			if (entry.getValue() == null)
			{
				return "null";
			}

			return formatter.getDefaultConverter().convert(entry.getValue()).text;
		}
	}

	/**
	 * Operators valid for all types always pass; otherwise the operator's kind must match the
	 * field type. Number operators also accept boolean, date, symbol, regex, ObjectId and
	 * timestamp types, text operators only STRING and array operators only ARRAY.
	 */
	private boolean isOperatorApplicable(DocumentField entry, FieldOperator op)
	{
		if (op.isOperatorApplicableForAll())
		{
			return true;
		}

		FieldType type = entry.getType();
		boolean appN = op.isNumberOperator() &&
						(type.equals(FieldType.NUMBER) ||
						type.equals(FieldType.NUMBER_INT) ||
						type.equals(FieldType.NUMBER_LONG) ||
						type.equals(FieldType.NUMBER_DECIMAL) ||
						type.equals(FieldType.HEXADECIMAL) ||
						type.equals(FieldType.BINARY));

		boolean appT = op.isTextOperator() && type.equals(FieldType.STRING);
		boolean appA = op.isArrayOperator() && type.equals(FieldType.ARRAY);
		boolean appL = op.isNumberOperator() && (type.equals(FieldType.BOOLEAN) ||
												 type.equals(FieldType.DATE) ||
												 type.equals(FieldType.ISODATE) ||
												 type.equals(FieldType.SYMBOL) ||
												 type.equals(FieldType.REGEX) ||
												 type.equals(FieldType.OBJECT_ID) ||
												 type.equals(FieldType.TIMESTAMP));

		return appN || appT || appA || appL;
	}

	@Override
	public void refresh()
	{
		if (fieldCombo.isDisposed())
		{
			return;
		}

		updatingField = true;
		try
		{
			// Refresh display items and restore the original selected text
			// so the editor shows the same field after parent panel updates.
			String currentText = fieldCombo.getText();
			// Names come from the parent panel each time, so the combo follows changes to the
			// known fields.
			String[] names = this.parentPanel.getFieldNames();

			List<String> items = new ArrayList<>();
			if (parentPanel.isArrayElementAllowed())
			{
				items.add(0, ARRAY_ELEMENT_LABEL);
			}

			items.addAll(Arrays.asList(names));
			// setItems replaces every item, so the current text was saved beforehand and is put
			// back below.
			fieldCombo.setItems(items.toArray(String[]::new));

			// Keep <Array Element> selected by default when allowed.
			if (parentPanel.isArrayElementAllowed())
			{
				fieldCombo.select(0);
			}

			// Restore prior text for continuity; if prior text no longer
			// exists it will be used as a free text value.
			fieldCombo.setText(currentText);

			if (autoComplete != null)
			{
				// The old completion helper is detached before a new one is built over the fresh
				// field names and the current auto-complete setting.
				autoComplete.detach();
				autoComplete = new FieldNameCombo(fieldCombo,
												  parentPanel.getFieldNames(),
												  parentPanel.isAutoCompleteEnabled());
			}
		}
		finally
		{
			updatingField = false;
		}
	}

	// === UI Color Management ===
	private static int backgroundShift()
	{
		// Light themes shift the background darker and dark themes lighter, by 10 per channel.
		int shift;

		if (ThemeSettings.instance.isDarkTheme())
		{
			shift = -10;
		}
		else
		{
			shift = 10;
		}
		return shift;
	}

	/**
	 * Subtracts the shift from each channel and clamps at the end it moves toward. Example: light
	 * theme shift 10 turns white 255 into 245; dark theme shift -10 turns 30 into 40, and 250
	 * stops at 255.
	 */
	private Color shadeColor(Color original)
	{
		int  shift = backgroundShift();
		int  r     = original.getRed() - shift;
		int  g     = original.getGreen() - shift;
		int  b     = original.getBlue() - shift;
		Color c;

		if (shift > 0)
		{
			c = ColorUtil.rgb(Math.max(r, 0), Math.max(g, 0), Math.max(b, 0));
		}
		else
		{
			c = ColorUtil.rgb(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
		}

		return c;
	}

	@Override
	protected void updateLabelColors()
	{
		super.updateLabelColors();

		// The row background is the themed primary background, or system white without a theme,
		// shaded so the rule stands apart from its parent.
		setBackground(shadeColor(ThemeSettings.instance.isThemeApplied()
								 ? Theme.aliasColor("primary-background")
								 : getDisplay().getSystemColor(SWT.COLOR_WHITE)));
		dragHandle.setBackground(getBackground());

		valueComposite.setBackground(getBackground());
		valueEditor.commitValue();

		toolBar.setBackground(getBackground());
		// The include checkbox gets the row background only on Windows and on Linux with a dark
		// theme.
		if (Platform2.isWindows() || (Platform2.isLinux() && ThemeSettings.instance.isDarkTheme()))
		{
			includeButton.setBackground(getBackground());
		}
	}

	@Override
	public boolean isEmpty()
	{
		// A field rule is never empty, whatever its field and value.
		return false;
	}

	@Override
	public String getTooltip()
	{
		return fieldCombo.getText().trim();
	}

	@Override
	void onDeselect()
	{
		if (valueEditor != null)
		{
			valueEditor.onEditEnd();
		}
	}

	@Override
	public TriState getState()
	{
		// Only the include checkbox decides the state, so it is never anything but TRUE or FALSE
		// here.
		return includeButton.getSelection() ? TriState.TRUE : TriState.FALSE;
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		includeButton.setSelection(isSelected);
		updateEnabledState();
	}

	final void updateEnabledState()
	{
		// Every control is enabled exactly when the rule is included.
		boolean enable = getState() == TriState.TRUE;

		// Preserve disabling of the field combo for TextIndexSearch.
		if (operator != FieldOperator.TEXT_INDEX_SEARCH)
		{
			if (!SwtUtils.isWidgetDisposedOrNull(fieldCombo))
			{
				fieldCombo.setEnabled(enable);
			}
		}

		if (!SwtUtils.isWidgetDisposedOrNull(operatorCombo))
		{
			operatorCombo.setEnabled(enable);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(valueEditor))
		{
			valueEditor.setEnabled(enable);
		}

		// Keeps the type button locked for string operators even after the editor is enabled
		// again.
		if (isStringOperator(operator))
		{
			if (valueEditor instanceof AbstractValueEditor)
			{
				((TypedValueEditor) valueEditor).typeButton.setEnabled(false);
			}
		}
	}

	/**
	 * Without the array element, the result is the formatted field, a colon and the operator
	 * expression, e.g. field age with GT 5 gives "age: { $gt: 5 }" when the field and value format
	 * as age and 5. With the array element selected the field prefix and braces are left out,
	 * giving "$gt: 5".
	 */
	@Override
	public String getDefaultText()
	{
		StringBuilder b = new StringBuilder();

		String        f = VisualQueryBuilder.formatLiteral(fieldCombo.getText());
		boolean       a = parentPanel.isArrayElementAllowed() && isArrayElementSelected();

		// Text search returns only the search editor's expression, with no field prefix.
		if (operator == FieldOperator.TEXT_INDEX_SEARCH)
		{
			if (valueEditor instanceof TextSearchEditor)
			{
				b.append(((TextSearchEditor) valueEditor).buildExpression());
			}

			return b.toString();
		}

		if (!a)
		{
			b.append(f);
			b.append(": ");
		}

		var v1 = valueEditor.getValue3();
		DocumentField v2 = null;

		if (valueEditor instanceof ValueRangeEditor)
		{
			ValueRangeEditor rangeEditor = (ValueRangeEditor) valueEditor;
			v2 = rangeEditor.getValueData();
		}

		String lhsValue = formatValue(v1);
		String rhsValue = formatValue(v2);

		if (operator == FieldOperator.EQUALS)
		{
			// Plain equality writes the value directly after the field; only the array element
			// form needs an explicit $eq.
			if (a)
			{
				b.append("$eq: ");
			}

			b.append(lhsValue);
		}
		else if (operator == FieldOperator.NOT_EQUAL)
		{
			if (a)
			{
				b.append("$ne: ");
				b.append(lhsValue);
			}
			else
			{
				b.append("{ $ne: ");
				b.append(lhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.GT)
		{
			if (a)
			{
				b.append("$gt: ");
				b.append(lhsValue);
			}
			else
			{
				b.append("{ $gt: ");
				b.append(lhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.GTE)
		{
			if (a)
			{
				b.append("$gte: ");
				b.append(lhsValue);
			}
			else
			{
				b.append("{ $gte: ");
				b.append(lhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.LT)
		{
			if (a)
			{
				b.append("$lt: ");
				b.append(lhsValue);
			}
			else
			{
				b.append("{ $lt: ");
				b.append(lhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.LTE)
		{
			if (a)
			{
				b.append("$lte: ");
				b.append(lhsValue);
			}
			else
			{
				b.append("{ $lte: ");
				b.append(lhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.LTLT)
		{
			// The range operators map to pairs: LTLT is $gt/$lt, LELT is $gte/$lt, LTLE is
			// $gt/$lte and LELE is $gte/$lte, with the first value as the lower bound. Example:
			// LELT 1 and 10 gives "{ $gte: 1, $lt: 10 }".
			if (a)
			{
				b.append("$gt: ");
				b.append(lhsValue);
				b.append(", $lt: ");
				b.append(rhsValue);
			}
			else
			{
				b.append("{ $gt: ");
				b.append(lhsValue);
				b.append(", $lt: ");
				b.append(rhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.LELT)
		{
			if (a)
			{
				b.append("$gte: ");
				b.append(lhsValue);
				b.append(", $lt: ");
				b.append(rhsValue);
			}
			else
			{
				b.append("{ $gte: ");
				b.append(lhsValue);
				b.append(", $lt: ");
				b.append(rhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.LTLE)
		{
			if (a)
			{
				b.append("$gt: ");
				b.append(lhsValue);
				b.append(", $lte: ");
				b.append(rhsValue);
			}
			else
			{
				b.append("{ $gt: ");
				b.append(lhsValue);
				b.append(", $lte: ");
				b.append(rhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.LELE)
		{
			if (a)
			{
				b.append("$gte: ");
				b.append(lhsValue);
				b.append(", $lte: ");
				b.append(rhsValue);
			}
			else
			{
				b.append("{ $gte: ");
				b.append(lhsValue);
				b.append(", $lte: ");
				b.append(rhsValue);
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.IN)
		{
			if (a)
			{
				b.append("$in: [");
				// The value is placed between brackets; parse strips those same brackets when it
				// reads a list back.
				b.append(v1 == null ? "" : v1.toString());
				b.append("]");
			}
			else
			{
				b.append("{ $in: [");
				b.append(v1 == null ? "" : v1.toString());
				b.append("] }");
			}
		}
		else if (operator == FieldOperator.NIN)
		{
			if (a)
			{
				b.append("$nin: [");
				b.append(v1 == null ? "" : v1.toString());
				b.append("]");
			}
			else
			{
				b.append("{ $nin: [");
				b.append(v1 == null ? "" : v1.toString());
				b.append("] }");
			}
		}
		else if (operator == FieldOperator.ALL)
		{
			if (a)
			{
				b.append("$all: [");
				b.append(v1 == null ? "" : v1.toString());
				b.append("]");
			}
			else
			{
				b.append("{ $all: [");
				b.append(v1 == null ? "" : v1.toString());
				b.append("] }");
			}
		}
		else if (operator == FieldOperator.CUSTOM)
		{
			// A CUSTOM value is already filter text and is written as is.
			b.append(v1 == null ? "" : v1.toString());
		}
		else if (operator == FieldOperator.TYPE)
		{
			FieldType type = valueEditor.getValue3().getType();

			if (a)
			{
				b.append("$type: ");
				// The type is written as its numeric MongoDB type id.
				b.append(type.getMongoTypeId());
			}
			else
			{
				b.append("{ $type: ");
				b.append(type.getMongoTypeId());
				b.append(" }");
			}
		}
		else if (operator == FieldOperator.DOES_NOT_HAVE_TYPE)
		{
			FieldType type = valueEditor.getValue3().getType();

			if (a)
			{
				b.append("$not: { $type: ");
				b.append(type.getMongoTypeId());
				b.append(" }");
			}
			else
			{
				b.append("{ $not: { $type: ");
				b.append(type.getMongoTypeId());
				b.append(" } }");
			}
		}
		else if (operator == FieldOperator.IS_NULL)
		{
			if (a)
			{
				b.append("$eq: ");
			}

			b.append("null");
		}
		else if (operator == FieldOperator.IS_NOT_NULL)
		{
			if (a)
			{
				b.append("$ne: null");
			}
			else
			{
				b.append("{ $ne: null }");
			}
		}
		else if (operator.equals(FieldOperator.EXISTS))
		{
			if (a)
			{
				b.append("$exists: true");
			}
			else
			{
				b.append("{ $exists: true }");
			}
		}
		else if (operator.equals(FieldOperator.DOES_NOT_EXIST))
		{
			if (a)
			{
				b.append("$exists: false");
			}
			else
			{
				b.append("{ $exists: false }");
			}
		}
		else if (operator.equals(FieldOperator.CONTAINS))
		{
			if (a)
			{
				b.append("$regex: /.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/");
				b.append(", $options: 'i'");
			}
			else
			{
				b.append("/.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/i");
			}
		}
		else if (operator.equals(FieldOperator.DOES_NOT_CONTAIN))
		{
			if (a)
			{
				// The negated string operators wrap the same regex in $not.
				b.append("$not: /.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/i");
			}
			else
			{
				b.append("{ $not: /.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/i }");
			}
		}
		else if (operator.equals(FieldOperator.STARTS_WITH))
		{
			if (a)
			{
				b.append("$regex: /^");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/");
				b.append(", $options: 'i'");
			}
			else
			{
				b.append("/^");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/i");
			}
		}
		else if (operator.equals(FieldOperator.DOES_NOT_START_WITH))
		{
			if (a)
			{
				b.append("$not: /^");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/i");
			}
			else
			{
				b.append("{ $not: /^");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append(".*/i }");
			}
		}
		else if (operator.equals(FieldOperator.ENDS_WITH))
		{
			if (a)
			{
				b.append("$regex: /.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append("$/");
				b.append(", $options: 'i'");
			}
			else
			{
				b.append("/.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append("$/i");
			}
		}
		else if (operator.equals(FieldOperator.DOES_NOT_END_WITH))
		{
			if (a)
			{
				b.append("$not: /.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append("$/i");
			}
			else
			{
				b.append("{ $not: /.*");
				b.append(TextUtils2.escapeRegexMeta(v1.toString()));
				b.append("$/i }");
			}
		}

		return b.toString();
	}

	public FieldNameCombo getAutoComplete()
	{
	    return autoComplete;
	}

	/**
	 * Maps one filter value back to a binding. Operator documents are checked in a fixed order:
	 * $eq, $ne, the comparison keys, $in, $nin, $all, $type, $exists and $not, so the first key
	 * found wins. Example: { $gte: 1, $lt: 10 } has no $gt, reaches the $lt branch and gives LELT
	 * with 1 and 10.
	 */
	public static FieldBinding parse(String fieldName, Object value, Set refs)
	{
		if (value instanceof Document != false)
		{
			Document doc    = (Document) value;
			String[] keys   = doc.keySet().toArray(new String[] {});
			int      length = keys.length;

			if (length == 0)
			{
				// An empty document gives an EQUALS rule of UNKNOWN type with no value.
				DocumentField entry = new DocumentField(fieldName, FieldType.UNKNOWN);
				return new FieldBinding(entry, FieldOperator.EQUALS);
			}
			else if (doc.containsKey("$eq"))
			{
				return new FieldBinding(toRule(fieldName, doc.get("$eq")), FieldOperator.EQUALS);
			}
			else if (doc.containsKey("$ne"))
			{
				Object part = doc.get("$ne");

				// A $ne against null is read as IS_NOT_NULL rather than NOT_EQUAL.
				if (part == null)
				{
					return new FieldBinding(toRule(fieldName, part), FieldOperator.IS_NOT_NULL);
				}
				else
				{
					return new FieldBinding(toRule(fieldName, part), FieldOperator.NOT_EQUAL);
				}
			}
			else if (doc.containsKey("$gt"))
			{
				if (doc.containsKey("$lt"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gt")), toRule(fieldName, doc
																																	  .get("$lt")), FieldOperator.LTLT);
				}
				else if (doc.containsKey("$lte"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gt")), toRule(fieldName, doc
																																	  .get("$lte")), FieldOperator.LTLE);
				}
				else
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gt")), FieldOperator.GT);
				}
			}
			else if (doc.containsKey("$lt"))
			{
				if (doc.containsKey("$gt"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gt")), toRule(fieldName, doc
																																	  .get("$lt")), FieldOperator.LTLT);
				}
				else if (doc.containsKey("$gte"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gte")), toRule(fieldName, doc
																																	   .get("$lt")), FieldOperator.LELT);
				}
				else
				{
					return new FieldBinding(toRule(fieldName, doc.get("$lt")), FieldOperator.LT);
				}
			}
			else if (doc.containsKey("$lte"))
			{
				if (doc.containsKey("$gt"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gt")), toRule(fieldName, doc
																																	  .get("$lte")), FieldOperator.LTLT);
				}
				else if (doc.containsKey("$gte"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gte")), toRule(fieldName, doc
																																	   .get("$lte")), FieldOperator.LELE);
				}
				else
				{
					return new FieldBinding(toRule(fieldName, doc.get("$lte")), FieldOperator.LTE);
				}
			}
			else if (doc.containsKey("$gte"))
			{
				if (doc.containsKey("$lt"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gte")), toRule(fieldName, doc
																																	   .get("$lt")), FieldOperator.LELT);
				}
				else if (doc.containsKey("$lte"))
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gte")), toRule(fieldName, doc
																																	   .get("$lte")), FieldOperator.LELE);
				}
				else
				{
					return new FieldBinding(toRule(fieldName, doc.get("$gte")), FieldOperator.GTE);
				}
			}
			else if (doc.containsKey("$in"))
			{
				return new FieldBinding(toRule(fieldName, doc.get("$in")), FieldOperator.IN);
			}
			else if (doc.containsKey("$nin"))
			{
				return new FieldBinding(toRule(fieldName, doc.get("$nin")), FieldOperator.NIN);
			}
			else if (doc.containsKey("$all"))
			{
				return new FieldBinding(toRule(fieldName, doc.get("$all")), FieldOperator.ALL);
			}
			else if (doc.containsKey("$type"))
			{
				Object value2 = doc.get("$type");

				// Only numeric type ids are read; any other $type value falls through to the
				// CUSTOM result below.
				if (value2 instanceof Number)
				{
					return new FieldBinding(new DocumentField(fieldName,
																												FieldType.fromMongoTypeId(((Number) value2).intValue())),
																	FieldOperator.TYPE);
				}
			}
			else if (doc.containsKey("$exists"))
			{
				Object value2 = doc.get("$exists");

				if (Boolean.TRUE.equals(value2))
				{
					return new FieldBinding(toRule(fieldName, true), FieldOperator.EXISTS);
				}
				else if (Boolean.FALSE.equals(value2))
				{
					return new FieldBinding(toRule(fieldName, false), FieldOperator.DOES_NOT_EXIST);
				}
			}
			else if (doc.containsKey("$not"))
			{
				Object value2 = doc.get("$not");

				if (value2 instanceof Document != false)
				{
					Document doc2 = (Document) value2;

					if (doc2.containsKey("$eq"))
					{
						return new FieldBinding(toRule(fieldName, doc2.get("$eq")), FieldOperator.NOT_EQUAL);
					}
					else if (doc2.containsKey("$type"))
					{
						Object value3 = doc2.get("$type");

						if (value3 instanceof Number)
						{
							return new FieldBinding(new DocumentField(fieldName,
																														FieldType.fromMongoTypeId(((Number) value3).intValue())),
																			FieldOperator.DOES_NOT_HAVE_TYPE);
						}
					}
				}
				else if (value2 instanceof BsonRegularExpression != false)
				{
					BsonRegularExpression regex = (BsonRegularExpression) value2;
					// A regex under $not becomes a NOT_EQUAL rule; a bare regex value becomes
					// EQUALS.
					return regexRule(fieldName, regex.getPattern(), RegexFlags.parseFlags(regex.getOptions()), false, regex);
				}
			}

			// Any document not matched above, including a $type, $exists or $not form that did not
			// match, is kept whole as CUSTOM text.
			return new FieldBinding(toRule(fieldName, value, refs), FieldOperator.CUSTOM);
		}
		else if (value instanceof BsonRegularExpression != false)
		{
			BsonRegularExpression regex = (BsonRegularExpression) value;
			return regexRule(fieldName, regex.getPattern(), RegexFlags.parseFlags(regex.getOptions()), true, regex);
		}
		else if (isSetReference(value, refs))
		{
			// A known reference string becomes a CUSTOM rule so it is written back unchanged.
			return new FieldBinding(toRule(fieldName, value, null), FieldOperator.CUSTOM);
		}
		else
		{
			if (value == null)
			{
				// A plain null value becomes an IS_NULL rule.
				return new FieldBinding(toRule(fieldName, null, null), FieldOperator.IS_NULL);
			}
			else
			{
				return new FieldBinding(toRule(fieldName, value, null), FieldOperator.EQUALS);
			}
		}
	}

	/**
	 * Checks whether the value is a non-empty String that begins with '#' and
	 * is contained in the given set.
	 */
	private static boolean isSetReference(Object value, Set refs)
	{
		// Example: "#a" is a reference only when refs is given and contains "#a"; "a" or "" never
		// is.
		return value instanceof String &&
					   !((String) value).isEmpty() &&
					   ((String) value).charAt(0) == '#' &&
					   refs != null &&
					   refs.contains((String) value);
	}

	/**
	 * Creates a DocumentField from the given name and value.
	 * If the value is a Document, it is written out as a JSON String and
	 * its references are resolved.
	 */
	private static DocumentField toRule(String name, Object value, Set refs)
	{
		if (value == null)
		{
			// A null value gives an UNKNOWN field with no value set.
			return new DocumentField(name, FieldType.UNKNOWN);
		}

		String resolved = null;

		// Write Document values out as a JSON String so they can be stored
		// as a raw value on the DocumentField.
		if (value instanceof Document != false)
		{
			var writer = WriterFactory.serializersFor(WriterStates.createIndented());
			value = writer.format(value).trim();

			if (value instanceof String)
			{
				// Key quotes are removed from the written JSON, with refs passed along to the
				// unquoting.
				resolved = JsonKeyUnquoter.unquoteKeys((String) value, refs);
			}
		}

		Object fieldValue = resolved != null ? (Object) resolved : value;
		// The type is taken from the final value, so a written-out document becomes a STRING
		// field.
		FieldType type = fieldTypeOf(fieldValue);
		return new DocumentField(name, type, fieldValue);
	}

	/**
	 * Maps a raw value to its corresponding FieldType based on its Java class.
	 */
	private static FieldType fieldTypeOf(Object value)
	{
		// Double maps to NUMBER, Integer to NUMBER_INT and Long to NUMBER_LONG; any class not
		// listed gives UNKNOWN.
		if (value instanceof Boolean)
		{
			return FieldType.BOOLEAN;
		}

		if (value instanceof Date)
		{
			return FieldType.DATE;
		}

		if (value instanceof Double)
		{
			return FieldType.NUMBER;
		}

		if (value instanceof Integer)
		{
			return FieldType.NUMBER_INT;
		}

		if (value instanceof Long)
		{
			return FieldType.NUMBER_LONG;
		}

		if (value instanceof Decimal128)
		{
			return FieldType.NUMBER_DECIMAL;
		}

		if (value instanceof String)
		{
			return FieldType.STRING;
		}

		if (value instanceof ObjectId)
		{
			return FieldType.OBJECT_ID;
		}

		if (value instanceof BsonRegularExpression)
		{
			return FieldType.REGEX;
		}

		if (value instanceof Binary)
		{
			return FieldType.BINARY;
		}

		return FieldType.UNKNOWN;
	}

	/**
	 * Creates a DocumentField from the given name and value without reference
	 * resolution.
	 */
	protected static DocumentField toRule(String fieldName, Object value)
	{
		return toRule2(fieldName, value, null);
	}

	/**
	 * Creates a DocumentField from the given name and value, optionally
	 * resolving string references using the provided reference keys.
	 * If the value is a List, it is written out as JSON without the enclosing
	 * brackets.
	 */
	protected static DocumentField toRule2(String fieldName, Object value, Set keys)
	{
		// A list is written as JSON and its first and last characters are dropped, so "[1, 2]"
		// becomes "1, 2", the form getDefaultText wraps in brackets again for $in, $nin and $all.
		if (value instanceof List != false)
		{
			var writer = WriterFactory.serializersFor(WriterStates.createIndented());
			value = writer.format(value).trim();
			value = value.toString().substring(1, value.toString().length() - 1);
		}

		return toRule(fieldName, value, keys);
	}

	/**
	 * Creates a binding from a BSON regex. The pattern and flags are not used;
	 * the raw value is stored as is.
	 * If not a negation, the resulting operator is EQUALS; otherwise, NOT_EQUAL.
	 *
	 * @param fieldName the name of the field
	 * @param pattern the regex pattern
	 * @param flags the regex flags
	 * @param notNeg whether the operator should be positive (EQUALS) or negative
	 *            (NOT_EQUAL)
	 * @param rawValue the original raw value of the regex
	 * @return a FieldBinding with the resolved DocumentField and operator
	 */
	private static FieldBinding regexRule(String fieldName, String pattern, int flags, boolean notNeg, Object rawValue)
	{
		// The regex value itself is stored, so the field gets the REGEX type from fieldTypeOf.
		DocumentField field = toRule(fieldName, rawValue);

		return new FieldBinding(field, notNeg ? FieldOperator.EQUALS : FieldOperator.NOT_EQUAL);
	}

	@Override
	protected boolean canAcceptDrop()
	{
		// Drops are accepted only while the rule is included and its value editor has sub editors.
		if (getState().toBoolean())
		{
			return valueEditor.hasSubEditors();
		}

		return false;
	}

	// === Save State ===
	public final FieldRule saveState()
	{
		// The saved rule holds the control values and the current value editor; captureState
		// returns the same object.
		FieldRule state = new FieldRule();
		restoreControls(state);

		state.setValueEditor(valueEditor);
		return state;
	}

	@Override
	public AppState captureState()
	{
		return saveState();
	}
}
