/*
 * Builds one row of the projection editor: a drag handle, a field-name combo with autocomplete, an
 * operator combo, a delete button and an include checkbox, all bound to one ProjectionField. Each
 * widget writes its change straight into that model, then notifies the context's callbacks and
 * saves state. For SLICE and CUSTOM, rebuildEditors adds value rows below, and their validated
 * input also flows into the model. getDefaultText renders the model as a projection entry. The
 * panel, its handle and its field combo are drag sources, and the panel is a drop target, which
 * lets rows be reordered.
 */
package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.querycontrols.model.ProjectionField;
import t3.eldanex.mongodb.querycontrols.model.ProjectionOperator;
import app.utils.MongoUtils;
import app.utils.Platform2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.docsview.ColumnImageProvider;
import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import t3.utils.docsview.fieldeditor.BoundTextField;
import t3.utils.docsview.editors2.IntegerValueEditor;
import t3.utils.docsview.editors2.RawStringEditor;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;
import app.utils.gui.EnumCombo;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class ProjectionFieldEditor extends BasePanel {

	final Combo fieldCombo;
	private final EnumCombo<ProjectionOperator> operatorCombo;
	final Button includeButton;
	private FieldNameCombo autoComplete;
	/**
	 * Set while refresh replaces the combo's items, so the modify listener ignores those
	 * programmatic edits instead of writing them into the model and saving.
	 */
	private boolean updatingItems;
	/**
	 * Holds either the skip row for SLICE or the custom editor row for CUSTOM; rebuildEditors
	 * disposes and recreates it.
	 */
	private Composite sliceComposite;
	/**
	 * Holds the SLICE return row, which is created directly on the panel, not inside
	 * sliceComposite.
	 */
	private Composite returnComposite;
	private BaseFieldComposite skipEditor;
	private BaseFieldComposite limitEditor;
	protected Button stringTypeButton;
	private BaseFieldComposite customEditor;
	private final ProjectionField projectionField;

	public ProjectionFieldEditor(Composite parent, ProjectionEditor editor, ProjectionField projectionField) {
		super(parent, SWT.BORDER, editor);
		this.projectionField = projectionField;
		// The five columns match the five widgets added below, in order: handle, field combo,
		// operator combo, toolbar and include checkbox.
		setLayout(GridLayoutBuilder.create().columns(5).equalWidthColumns(false).marginSize(3, 3).margins(0, 0, 0, 0)
			.build());
		setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		makeDragSource(this);
		makeDropTarget();
		final Label label = new Label(this, SWT.NONE);
		label.setImage(IconRegistry2.getIcon(GuiIcon.Move));
		label.setToolTipText("Drag this icon to move this projection field");
		label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).indent(3, -1).build());
		if (!Platform2.isLinux()) {
			label.addMouseListener(new LabelMouseListener(this, label));
		}
		label.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// The panel, the handle and the field combo are all drag sources, so a move can begin from
		// any of them.
		makeDragSource(label);
		fieldCombo = (Combo) WidgetFactory2.comboFactory.createWidget(this);
		fieldCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		updatingItems = false;
		// Each user edit of the name is copied into the model, then projection listeners are
		// notified and state is saved.
		fieldCombo.addModifyListener(e -> {
			if (updatingItems) {
				return;
			}
			projectionField.setFieldName(fieldCombo.getText());
			context.getCallbacks().projectionChanged();
			context.saveOwnState();
		});
		fieldCombo.setText(projectionField.getFieldName());
		final ShortcutTable shortcuts = new ShortcutTable();
		// A plain key binding on the field combo commits the query through the callbacks.
		shortcuts.newBuilder(ShortcutBinder.plainKeyMatcher()).bind(() -> context.getCallbacks().commit());
		fieldCombo.addKeyListener(ShortcutListeners.keyListener(shortcuts));
		// Autocomplete offers the field paths from the callbacks and follows the context's
		// keep-empty setting.
		autoComplete = new FieldNameCombo(fieldCombo, editor.getCallbacks().getFieldPaths(), context.getKeepEmpty());
		makeDragSource(fieldCombo);
		final Color bcolor = fieldCombo.getBackground();
		final Color fcolor = fieldCombo.getForeground();
		// Text dropped onto the field combo goes to ValueDropTarget, which receives the combo's
		// starting colors and the model.
		DropTarget target = new DropTarget(fieldCombo, DND.DROP_MOVE | DND.DROP_DEFAULT | DND.DROP_COPY);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new ValueDropTarget(this, bcolor, fcolor, projectionField));
		operatorCombo = new EnumCombo<>(this, List.of(ProjectionOperator.values()), projectionField.getOperator(),
			(Function<ProjectionOperator, String>) operator -> operator.getDisplayString());
		operatorCombo.setLayoutData(
			LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());
		// The model is updated first, because rebuildEditors and focusValueEditor both read the
		// operator back from it; the rebuild runs on this panel with a full relayout.
		operatorCombo.addChangeListener((Consumer<ProjectionOperator>) operator -> {
			projectionField.setOperator(operator);
			rebuildEditors(operatorCombo.getParent(), true);
			focusValueEditor();
			context.saveOwnState();
		});
		ToolBar bar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
		bar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
		bar.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		item.addSelectionListener(new PopupCloseListener(this));
		includeButton = new Button(this, SWT.CHECK);
		includeButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false)
			.build());
		includeButton.setToolTipText("Include this projection field");
		includeButton.setSelection(projectionField.isIncluded());
		includeButton.addSelectionListener(new ProjectionToggleListener(this, projectionField));
	}

	/**
	 * Focus is requested through asyncExec so it runs after the rebuilt editors exist and are laid
	 * out; SLICE focuses the return count, CUSTOM the custom text, and other operators have no
	 * value editor to focus.
	 */
	private void focusValueEditor() {
		if (ProjectionOperator.SLICE == projectionField.getOperator()) {
			getDisplay().asyncExec(() -> limitEditor.restoreFocus());
		} else if (ProjectionOperator.CUSTOM == projectionField.getOperator()) {
			getDisplay().asyncExec(() -> customEditor.restoreFocus());
		}
	}

	public void setFieldName(String name) {
		projectionField.setFieldName(name);
		fieldCombo.setText(name);
		context.saveOwnState();
	}

	/**
	 * Each editor is enabled exactly when isReadOnly is true, which is the model's included flag;
	 * the disposal checks matter because the slice and custom editors exist only for their
	 * operator.
	 */
	protected void updateEnabledState() {
		if (!SwtUtils.isWidgetDisposedOrNull(fieldCombo)) {
			fieldCombo.setEnabled(isReadOnly());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(operatorCombo)) {
			operatorCombo.setEnabled(isReadOnly());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(skipEditor)) {
			skipEditor.setEnabled(isReadOnly());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(limitEditor)) {
			limitEditor.setEnabled(isReadOnly());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(customEditor)) {
			customEditor.setEnabled(isReadOnly());
		}
	}

	/**
	 * Old value rows are disposed first, so repeated operator changes never stack rows; for any
	 * operator other than SLICE or CUSTOM nothing is recreated. With refresh false, the relayout
	 * and the callbacks in refreshLayout are skipped.
	 */
	protected void rebuildEditors(Composite parent, boolean refresh) {
		disposeSliceComposites();
		if ((projectionField.getOperator() == ProjectionOperator.SLICE) ||
			(projectionField.getOperator() == ProjectionOperator.CUSTOM)) {
			sliceComposite = new Composite(parent, SWT.NONE);
			sliceComposite.setLayoutData(
				LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).span(4, 1).build());
			sliceComposite.setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).spacing(5, 5)
				.marginSize(0, 0).build());
			sliceComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			if (projectionField.getOperator() == ProjectionOperator.SLICE) {
				// Passes the panel, not sliceComposite: the skip row goes into sliceComposite
				// itself, and the panel becomes the parent of the separate return row.
				createSliceEditors(parent);
			} else if (projectionField.getOperator() == ProjectionOperator.CUSTOM) {
				createCustomEditor(this.sliceComposite);
			}
		}
		if (refresh) {
			refreshLayout();
		}
	}

	/**
	 * Lays out the whole context, then asks the callbacks to update the size and reports that the
	 * projection changed.
	 */
	private void refreshLayout() {
		context.layout(true, true);
		context.getCallbacks().updateSize();
		context.getCallbacks().projectionChanged();
	}

	private void createCustomEditor(Composite parent) {
		// The String button is disabled and only labels the type expected for the custom value.
		stringTypeButton = new Button(parent, SWT.FLAT);
		stringTypeButton.setSelection(false);
		stringTypeButton.setLayoutData(
			LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());
		stringTypeButton.setText("String");
		stringTypeButton.setEnabled(false);
		stringTypeButton.setToolTipText("Select the data type to enter here");
		stringTypeButton.setImage(ColumnImageProvider.imageFor(FieldType.STRING));
		customEditor = new BoundTextField(parent, new RawStringEditor(), new BsonUtils());
		customEditor.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		final Object value = projectionField.getCustomValue();
		// A missing custom value shows as empty text.
		customEditor.setValue(value != null ? value : "");
		final Color bgColor = Theme.resolveColorFrom("primary-background", customEditor.getText().getBackground());
		// The callback validates the current input. Invalid text turns the background to the
		// no-match color and leaves the model unchanged. Valid text restores the themed background
		// and stores the parsed value. Either way, listeners are notified and state is saved.
		customEditor.executeLater(() -> {
			final ValidationResult result = customEditor.currentValue();
			if (result.getErrorMessage() != null) {
				customEditor.getText().setBackground(ColorUtil.searchNoMatchBackground());
			} else {
				customEditor.getText().setBackground(bgColor);
				projectionField.setCustomValue(result.getValue());
			}
			context.getCallbacks().projectionChanged();
			context.saveOwnState();
		});
	}

	/**
	 * Builds two rows: the skip count inside sliceComposite and the return count in a new
	 * returnComposite on the panel, each spanning four columns. Both are integer editors whose
	 * callbacks write to the model only when validation passes.
	 */
	private void createSliceEditors(Composite parent) {
		if (projectionField.getOperator() == ProjectionOperator.SLICE) {
			Label label = new Label(this.sliceComposite, SWT.NONE);
			label.setText("Elements to skip: ");
			label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
			label.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			skipEditor = new BoundTextField(this.sliceComposite, new IntegerValueEditor(), new BsonUtils());
			skipEditor.setValue(projectionField.getElemToSkip());
			final Color bgColor = Theme.resolveColorFrom("primary-background",
				skipEditor.getText().getBackground());
			skipEditor.executeLater(() -> {
				final ValidationResult result = skipEditor.currentValue();
				if (result.getErrorMessage() != null) {
					skipEditor.getText().setBackground(ColorUtil.searchNoMatchBackground());
				} else {
					skipEditor.getText().setBackground(bgColor);
					projectionField.setElemToSkip((Integer) result.getValue());
				}
				context.getCallbacks().projectionChanged();
				context.saveOwnState();
			});
			skipEditor.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER)
				.build());
			returnComposite = new Composite(parent, SWT.NONE);
			returnComposite.setLayoutData(
				LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).span(4, 1).build());
			returnComposite.setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).spacing(5, 5)
				.marginSize(0, 0).build());
			returnComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			label = new Label(returnComposite, SWT.NONE);
			label.setText("Elements to return: ");
			label.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
			label.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			limitEditor = new BoundTextField(returnComposite, new IntegerValueEditor(), new BsonUtils());
			limitEditor.setValue(projectionField.getElemToReturn());
			final Color bgColor2 = Theme.resolveColorFrom("primary-background",
				limitEditor.getText().getBackground());
			limitEditor.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER)
				.build());
			limitEditor.executeLater(() -> {
				final ValidationResult result = limitEditor.currentValue();
				if (result.getErrorMessage() != null) {
					limitEditor.getText().setBackground(ColorUtil.searchNoMatchBackground());
				} else {
					limitEditor.getText().setBackground(bgColor2);
					projectionField.setElemToReturn((Integer) result.getValue());
				}
				context.getCallbacks().projectionChanged();
				context.saveOwnState();
			});
		}
	}

	/**
	 * Null or already disposed composites are skipped, so this can run before the first build and
	 * after an earlier dispose.
	 */
	private void disposeSliceComposites() {
		if (!SwtUtils.isWidgetDisposedOrNull(sliceComposite)) {
			sliceComposite.dispose();
		}
		if (!SwtUtils.isWidgetDisposedOrNull(returnComposite)) {
			returnComposite.dispose();
		}
	}

	public void focusField() {
		fieldCombo.setFocus();
	}

	/**
	 * A value is applied only for SLICE and CUSTOM; other operators take none.
	 */
	public void setOperator(ProjectionOperator op, Object value) {
		operatorCombo.select(op);
		if (op == ProjectionOperator.SLICE || op == ProjectionOperator.CUSTOM) {
			setOperatorValue(value, op);
		}
	}

	/**
	 * A lone number sets only the return count. A list whose first two items are numbers sets skip
	 * and then return: for example, [2, 5] gives skip 2 and return 5. A Document under CUSTOM is
	 * stored as shell JSON text. Editors are then rebuilt without a relayout, and state is saved.
	 */
	public void setOperatorValue(Object value, ProjectionOperator op) {
		if (op == ProjectionOperator.SLICE) {
			if (value instanceof Number) {
				projectionField.setElemToReturn(((Number) value).intValue());
			} else if ((value instanceof ArrayList) && (((ArrayList) value).get(0) instanceof Number) &&
				(((ArrayList) value).get(1) instanceof Number)) {
				projectionField.setElemToSkip(((Number) ((ArrayList) value).get(0)).intValue());
				projectionField.setElemToReturn(((Number) ((ArrayList) value).get(1)).intValue());
			}
		} else if ((op == ProjectionOperator.CUSTOM) && (value instanceof Document)) {
			operatorCombo.select(ProjectionOperator.CUSTOM);
			projectionField.setCustomValue(MongoUtils.toShellJson((Document) value));
		}
		rebuildEditors(operatorCombo.getParent(), false);
		context.saveOwnState();
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	protected void makeDragSource(Control ctrl) {
		DragSource source = new DragSource(ctrl, DND.DROP_MOVE | DND.DROP_COPY);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		source.addDragListener(new ValueDragSource(this, () -> this));
	}

	protected void makeDropTarget() {
		DropTarget target = new DropTarget(this, DND.DROP_MOVE | DND.DROP_DEFAULT | DND.DROP_COPY);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		// When another row is dropped here, this row becomes the context's drop target and the
		// dropped row is moved above it.
		target.addDropListener(new RowDropListener(this, (Consumer<ProjectionFieldEditor>) editor -> {
			context.setDropTarget(this);
			context.dropRowAboveTarget(editor);
		}));
	}

	@Override
	public void refresh() {
		if (fieldCombo.isDisposed()) {
			return;
		}
		updatingItems = true;
		try {
			// The text is saved and restored around setItems, so the typed name survives the new
			// item list.
			String pos = fieldCombo.getText();
			fieldCombo.setItems(context.getCallbacks().getFieldPaths());
			fieldCombo.setText(pos);
			if (autoComplete != null) {
				// The old autocomplete is detached and replaced, so it offers the refreshed field
				// paths.
				autoComplete.detach();
				autoComplete = new FieldNameCombo(fieldCombo, context.getCallbacks().getFieldPaths(),
					context.getKeepEmpty());
			}
		} finally {
			updatingItems = false;
		}
	}

	/**
	 * Renders the row as a projection entry. For SLICE with skip 2 and return 5 it yields the
	 * formatted name, then : { "$slice": [ 2, 5 ]}. When skipsNothing is true, only the return
	 * count appears. INCLUDE appends 1, EXCLUDE 0, CUSTOM the stored text, and any other operator
	 * leaves just the name and colon.
	 */
	@Override
	public String getDefaultText() {
		final StringBuilder sb = new StringBuilder();
		sb.append(VisualQueryBuilder.formatLiteral(fieldCombo.getText()));
		sb.append(": ");
		if (projectionField.getOperator() == ProjectionOperator.SLICE) {
			if (projectionField.skipsNothing()) {
				sb.append("{ \"$slice\": " + String.valueOf(projectionField.getElemToReturn()) + "}");
			} else {
				sb.append("{ \"$slice\": [ " + String.valueOf(projectionField.getElemToSkip()) + ", " +
					String.valueOf(projectionField.getElemToReturn()) + " ]}");
			}
		} else if (projectionField.getOperator() == ProjectionOperator.CUSTOM) {
			sb.append(projectionField.getCustomValue());
		} else if (projectionField.getOperator() == ProjectionOperator.INCLUDE) {
			sb.append('1');
		} else if (projectionField.getOperator() == ProjectionOperator.EXCLUDE) {
			sb.append('0');
		}
		return sb.toString();
	}

	@Override
	public void setSelected(boolean selected) {
		// Updates the model, checkbox, saved state and editor enablement together, but unlike the
		// checkbox listener it neither notifies projectionChanged nor updates the root checkbox.
		projectionField.setIncluded(selected);
		includeButton.setSelection(selected);
		context.saveOwnState();
		updateEnabledState();
	}

	@Override
	public boolean isReadOnly() {
		return projectionField.isIncluded();
	}

	public void addItem(String item) {
		fieldCombo.add(item);
	}

	public ProjectionField getProjectionField() {
		return projectionField;
	}

	public FieldNameCombo getAutoComplete() {
		return autoComplete;
	}

}
