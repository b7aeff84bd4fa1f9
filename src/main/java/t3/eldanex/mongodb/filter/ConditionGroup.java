package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.TriState;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.widgets.WidgetFactory2;

/**
 * A group of query conditions joined by one logical operator: field rules and nested groups, each
 * shown behind a label cell naming the operator ("Where", "And", "Either", "Or" ...). The top-level
 * group is the query part of the visual query builder; nested groups carry a header with a drag
 * handle, the operator and, for $elemMatch, the array field.
 */
public final class ConditionGroup extends AbstractDropPanel implements StatefulObject {

	RefreshTarget callbacks;
	private LogicalOperator operator;
	private String field = "";
	/**
	 * Checkbox outside the group, set from getState after every change; it may be null.
	 */
	private final TriStateCheckbox rootToggle;

	/**
	 * Whether field name combos suggest names as the user types; read from the settings and
	 * switched by the toggle of the top-level group.
	 */
	boolean simpleMode;
	Button toggle;
	Label dragHandle;
	private Combo operatorCombo;
	private Combo fieldCombo;

	/** Rows in screen order: FieldRuleEditor or ConditionGroup. */
	final List<AbstractDropPanel> rows = new ArrayList<>();
	/**
	 * Operator label for each row; it holds exactly the rows in rows.
	 */
	private final Map<AbstractDropPanel, LogicalGroupPanel> rowLabels = new HashMap<>();
	private Composite addArea;

	// drag and drop state
	/** Row above which a dropped row is inserted; the marker line is drawn above it. */
	AbstractDropPanel dropRow;
	/** Row remembered when the pointer leaves, so entering the group again resumes there. */
	AbstractDropPanel lastDropRow;
	/** Row being dragged. */
	AbstractDropPanel draggedRow;
	/** Strip above the first row. */
	Composite firstRowDropArea;
	/** The group itself, as a hover token of the drop listener on the whole group. */
	final Object rowListDropArea = this;
	/**
	 * Areas entered, newest last. Nested controls fire enter and leave out of order, so only the
	 * leave of the newest one clears the drop row.
	 */
	final List<Object> hoveredAreas = new ArrayList<>();
	/**
	 * Row outlined by the paint listener; removeItem and clear reset it.
	 */
	private AbstractDropPanel highlighted;

	private static final String TYPE_NAME = "GroupContainer";

	/**
	 * Returns the group restored from saved state when there is one, otherwise a new activated
	 * group.
	 */
	public static ConditionGroup create(Composite parent, ConditionGroup parentGroup, LogicalOperator operator,
			RefreshTarget callbacks, TriStateCheckbox rootToggle) {
		KeyValues kv = new KeyValues("parent", parent, "container", parentGroup, "operator", operator,
				"callbacks", callbacks, "rootToggle", rootToggle);
		// Only a top-level group is looked up in saved state; a nested group is always built new
		// here.
		ConditionGroup group = parentGroup == null
				? (ConditionGroup) StatefulObject.instantiateByKey(ConditionGroup.class, kv) : null;
		if (group == null) {
			group = new ConditionGroup(parent, parentGroup, operator, callbacks, rootToggle);
			// Only a newly built group is activated, not one restored from saved state.
			group.activate();
		}
		return group;
	}

	/**
	 * Restores a group and its rows from saved state.
	 */
	ConditionGroup(GroupContainerNode state, KeyValues kv) {
		// The saved operator wins over the given one. When kv has no callbacks, the parent group's
		// are used, so the container must not be null then.
		this((Composite) kv.get("parent"), (ConditionGroup) kv.get("container"),
				state.getGlue() != null ? state.getGlue() : (LogicalOperator) kv.get("operator"),
				kv.get("callbacks") != null ? (RefreshTarget) kv.get("callbacks")
						: ((ConditionGroup) kv.get("container")).callbacks,
				(TriStateCheckbox) kv.get("rootToggle"));
		if (state.get("field") != null) {
			setField((String) state.get("field"));
		}
		// Runs after the constructor has built the add cell, which attachRow uses as its anchor.
		restoreRows(state);
	}

	private ConditionGroup(Composite parent, ConditionGroup parentGroup, LogicalOperator operator,
			RefreshTarget callbacks, TriStateCheckbox rootToggle) {
		// Only nested groups get a border.
		super(parent, parentGroup == null ? SWT.NONE : SWT.BORDER, parentGroup);
		this.callbacks = callbacks;
		this.operator = operator == null ? LogicalOperator.AND : operator;
		this.rootToggle = rootToggle;
		// Read once here; later changes come from the top-level group's toggle.
		this.simpleMode = AppProperties.getInstance().isQueryBuilderAutoCompletion();

		setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(5, 3).marginSize(3, 3).build());
		setBackground(parent.getBackground());

		// createHeader reads parentPanel, which the top-level group does not have.
		if (parentGroup != null) {
			createHeader();
		}

		firstRowDropArea = new Composite(this, SWT.NONE);
		firstRowDropArea.setBackground(getBackground());
		firstRowDropArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false)
				.span(2, 1).size(SWT.DEFAULT, 3).build());
		DropTarget firstTarget = new DropTarget(firstRowDropArea, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
		firstTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		firstTarget.addDropListener(new FirstItemDropAdapter(this, dropped -> {
			// An empty group has no first row, so the dropped row goes to the end.
			dropRow = rows.isEmpty() ? null : rows.get(0);
			insertPanel((AbstractDropPanel) dropped);
		}));

		// Built after the strip so it stays last; attachRow places every row above this cell.
		createAddArea();

		// The marker line for a row drop is drawn 2 px above the drop row; the selected row gets a
		// dotted outline.
		addPaintListener(e -> {
			e.gc.setAntialias(SWT.ON);
			if (dropRow != null && !dropRow.isDisposed() && callbacks.isProjection()) {
				Rectangle r = dropRow.getBounds();
				// Bounds go through display coordinates, so the line is placed right even when the
				// row sits inside another composite.
				Point start = toControl(dropRow.toDisplay(0, 0));
				Point end = toControl(dropRow.toDisplay(r.width, 0));
				e.gc.setLineWidth(2);
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
				e.gc.drawLine(start.x, start.y - 2, end.x, end.y - 2);
			}
			if (highlighted != null && !highlighted.isDisposed()) {
				Rectangle r = highlighted.getBounds();
				Point topLeft = toControl(highlighted.toDisplay(0, 0));
				Point bottomRight = toControl(highlighted.toDisplay(r.width, r.height));
				// The outline starts 3 px left of and 1 px above the row, clamped at 0 so it stays
				// inside the group.
				topLeft.x = Math.max(0, topLeft.x - 3);
				topLeft.y = Math.max(0, topLeft.y - 1);
				e.gc.setLineWidth(1);
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
				e.gc.setLineStyle(SWT.LINE_DOT);
				e.gc.drawRectangle(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
			}
		});

		// A drop on the group away from any row uses the remembered row, or the end of the group.
		DropTarget groupTarget = new DropTarget(this, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
		groupTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		groupTarget.addDropListener(new PositionedDropAdapter(this, dropped -> insertPanel((AbstractDropPanel) dropped)));
	}

	private void createHeader() {
		Composite header = new ConditionGroupComposite(this);
		header.setBackground(getBackground());

		dragHandle = new Label(header, SWT.NONE);
		dragHandle.setImage(IconRegistry2.getIcon(GuiIcon.Move));
		dragHandle.setToolTipText("Drag this icon to move this group");
		dragHandle.setBackground(getBackground());
		dragHandle.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		if (!Platform2.isLinux()) {
			dragHandle.addMouseListener(new GroupTooltipListener(this));
		}
		DragSource source = new DragSource(dragHandle, DND.DROP_MOVE | DND.DROP_COPY);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		// The dragged item is this whole group.
		source.addDragListener(new RowDragListener(this, () -> this));

		operatorCombo = new Combo(header, SWT.READ_ONLY);
		for (LogicalOperator op : LogicalOperator.values()) {
			operatorCombo.add(op.toString());
		}
		// Items are added in LogicalOperator.values() order, so an operator's ordinal is its combo
		// index.
		operatorCombo.select(operator.ordinal());
		operatorCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		operatorCombo.addSelectionListener(new SelectItemListener(this));
		// setOperator returns early on null or an unchanged operator, so reselecting the same
		// entry does nothing.
		operatorCombo.addListener(SWT.Selection, e -> setOperator(LogicalOperator.getByString(operatorCombo.getText())));

		fieldCombo = (Combo) WidgetFactory2.comboFactory.createWidget(header);
		fieldCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		fieldCombo.setItems(parentPanel.getArrayFieldNames());
		fieldCombo.setToolTipText("Array field whose elements are matched");
		fieldCombo.setVisible(operator.isElemMatch());
		fieldCombo.addModifyListener(e -> {
			// The rules rebuild their suggestions because getFieldNames depends on the field.
			field = fieldCombo.getText().trim();
			refreshItems();
			callbacks.projectionChanged();
		});

		ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(header);
		toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
		ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
		removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		removeItem.setToolTipText("Remove this group");
		removeItem.addListener(SWT.Selection, e -> {
			// Taken before removeItem disposes this group.
			ConditionGroup owner = parentPanel;
			owner.removeItem(this);
			owner.onChanged();
		});
	}

	/**
	 * The dashed cell at the end of the group: a double click adds an empty rule. The top-level
	 * group also holds the field name suggestion toggle there.
	 */
	private void createAddArea() {
		addArea = new Composite(this, SWT.NONE);
		addArea.setBackground(getBackground());
		addArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		// The top-level group needs a third column for the suggestion toggle.
		addArea.setLayout(GridLayoutBuilder.create().columns(parentPanel == null ? 3 : 2).equalWidthColumns(false)
				.spacing(5, 5).marginSize(5, 5).build());
		addArea.addPaintListener(e -> {
			Rectangle r = addArea.getClientArea();
			e.gc.setAntialias(SWT.ON);
			e.gc.setLineStyle(SWT.LINE_DASH);
			e.gc.setLineWidth(2);
			e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			// Width and height minus 1 keep the right and bottom edges inside the client area.
			e.gc.drawRectangle(0, 0, r.width - 1, r.height - 1);
		});

		Label addLabel = new Label(addArea, SWT.NONE);
		addLabel.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addLabel.setBackground(getBackground());
		Label hintLabel = new Label(addArea, SWT.NONE);
		hintLabel.setText("Drag and drop fields here or double-click");
		hintLabel.setBackground(getBackground());
		hintLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// A double click on the cell or on either label adds a rule.
		for (Control c : new Control[] { addArea, addLabel, hintLabel }) {
			c.addListener(SWT.MouseDoubleClick, e -> addNew());
		}

		if (parentPanel == null) {
			toggle = new Button(addArea, SWT.CHECK);
			toggle.setText("Suggest field names");
			toggle.setBackground(getBackground());
			toggle.setSelection(simpleMode);
			toggle.addSelectionListener(new GroupToggleListener(this));
		}
	}

	public static String getSubordinateStateKey() {
		return "query";
	}

	// ----------------------------------------------------------------------------------------------
	// properties
	// ----------------------------------------------------------------------------------------------

	public RefreshTarget getCallbacks() {
		return callbacks;
	}

	/**
	 * The value editors of the rules report to the same callbacks as the group.
	 */
	public RefreshTarget getEditorFactory() {
		return callbacks;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public void setOperator(LogicalOperator operator) {
		// Nothing is saved and no change is reported when the operator stays the same.
		if (operator == null || operator == this.operator) {
			return;
		}
		this.operator = operator;
		// Only nested groups have the combos; fieldCombo is created together with operatorCombo,
		// so this check covers both.
		if (operatorCombo != null && !operatorCombo.isDisposed()) {
			operatorCombo.select(operator.ordinal());
			fieldCombo.setVisible(operator.isElemMatch());
		}
		// The rules' field name suggestions depend on whether the group is $elemMatch.
		refreshItems();
		onChanged();
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field == null ? "" : field;
		// Writing only on a difference avoids re-entering the modify listener, which would refresh
		// the rows and report a change again.
		if (fieldCombo != null && !fieldCombo.isDisposed() && !fieldCombo.getText().equals(this.field)) {
			fieldCombo.setText(this.field);
		}
	}

	/**
	 * True for the top-level group, which findAncestorMatching walks up to.
	 */
	public boolean isGroup() {
		return parentPanel == null;
	}

	/**
	 * An $elemMatch group shows its array field in the header.
	 */
	public boolean isExpanded() {
		return operator.isElemMatch();
	}

	/**
	 * Rules directly in an $elemMatch group may test the array element itself.
	 */
	public boolean isArrayElementAllowed() {
		return operator.isElemMatch();
	}

	public boolean isAutoCompleteEnabled() {
		// Nested groups follow the top-level group's setting.
		return parentPanel == null ? simpleMode : parentPanel.isAutoCompleteEnabled();
	}

	/**
	 * Field names offered to the rules: inside an $elemMatch group the paths relative to its array
	 * field, in other nested groups those of the enclosing group.
	 */
	public String[] getFieldNames() {
		if (operator.isElemMatch()) {
			// Only a List stored under the array field is used, each entry turned to text; a
			// missing or other value gives an empty array.
			Object relative = callbacks.getOptions().get(field);
			if (relative instanceof List) {
				return ((List<?>) relative).stream().map(String::valueOf).toArray(String[]::new);
			}
			return new String[0];
		}
		if (parentPanel != null) {
			return parentPanel.getFieldNames();
		}
		return callbacks.getFieldPaths();
	}

	private String[] getArrayFieldNames() {
		return callbacks.getArrayFieldPaths();
	}

	public List<AbstractDropPanel> getConditions() {
		// A copy, so callers cannot reorder or change the rows.
		return new ArrayList<>(rows);
	}

	// ----------------------------------------------------------------------------------------------
	// adding and removing rows
	// ----------------------------------------------------------------------------------------------

	/**
	 * Adds a rule for the binding at the end of the group.
	 */
	public FieldRuleEditor add(FieldBinding binding, boolean focus, boolean notify) {
		FieldRuleEditor editor = FieldRuleEditor.create(this, this, binding);
		attachRow(editor, null);
		if (focus) {
			editor.focusField();
		}
		if (notify) {
			onChanged();
		} else {
			// Without notify the layout is updated, but no state is saved and no change is
			// reported.
			updateLayout();
		}
		return editor;
	}

	/**
	 * Adds a text index search rule and sets its options.
	 */
	public FieldRuleEditor add(FieldBinding binding, String language, boolean caseSensitive, boolean diacriticSensitive) {
		// Added without notification; only the search editor saves its state.
		FieldRuleEditor editor = add(binding, false, false);
		// The options apply only when the rule has a text search editor; otherwise they are
		// dropped.
		if (editor.valueEditor instanceof TextSearchEditor) {
			TextSearchEditor search = (TextSearchEditor) editor.valueEditor;
			if (language != null) {
				search.setLanguageCode(language);
			}
			search.setCaseSensitive(caseSensitive);
			search.setDiacriticSensitive(diacriticSensitive);
			search.saveOwnState();
		}
		return editor;
	}

	/**
	 * Adds a rule for a field dropped from the schema.
	 */
	public FieldRuleEditor addField(DocumentField field) {
		return add(new FieldBinding(field, FieldOperator.EQUALS), false, false);
	}

	/**
	 * Adds an empty rule and puts the cursor into its field name.
	 */
	public void addNew() {
		add(new FieldBinding(new DocumentField("", FieldType.STRING), FieldOperator.EQUALS), true, true);
	}

	public ConditionGroup addGroup(LogicalOperator operator) {
		ConditionGroup group = ConditionGroup.create(this, this, operator, callbacks, null);
		attachRow(group, null);
		// Neither saves state nor reports a change.
		updateLayout();
		return group;
	}

	/**
	 * Puts a row into the grid, before the given row or else before the add cell, with its
	 * operator label in front of it.
	 */
	private void attachRow(AbstractDropPanel row, AbstractDropPanel before) {
		// A before row that is not in the group gives indexOf -1, clamped to 0, so the new row
		// goes first.
		int index = before == null ? rows.size() : Math.max(0, rows.indexOf(before));
		if (index > rows.size()) {
			index = rows.size();
		}
		LogicalGroupPanel label = new LogicalGroupPanel(this);
		label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		row.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// Labels and rows are siblings in the two-column grid. Placing both above the next row's
		// label, or above the add cell, keeps each label and its row on one grid line.
		Control anchor = index < rows.size() ? rowLabels.get(rows.get(index)) : addArea;
		// The label is moved first so that it sits left of its row.
		label.moveAbove(anchor);
		row.moveAbove(anchor);
		rows.add(index, row);
		// rows and rowLabels must change together; updateLayout looks up each label by its row.
		rowLabels.put(row, label);
	}

	/**
	 * Takes a row out of the group without disposing it.
	 */
	private void detachRow(AbstractDropPanel row) {
		// The row keeps its widget parent; insertPanel reparents it.
		rows.remove(row);
		LogicalGroupPanel label = rowLabels.remove(row);
		if (label != null && !label.isDisposed()) {
			label.dispose();
		}
	}

	/**
	 * Removes and disposes a row; the caller reports the change.
	 */
	public void removeItem(AbstractDropPanel row) {
		detachRow(row);
		if (row == highlighted) {
			highlighted = null;
		}
		if (!row.isDisposed()) {
			row.dispose();
		}
		updateLayout();
	}

	public void removeChild(AbstractDropPanel panel) {
		removeItem(panel);
	}

	public void addChild(AbstractDropPanel panel) {
		insertPanel(panel);
	}

	/**
	 * Moves a dragged row, from this or another group, above the drop row, or to the end of this
	 * group when there is none. A group cannot be dropped into itself.
	 */
	public void insertPanel(AbstractDropPanel panel) {
		try {
			// An early return still runs the finally block, which resets the drag state.
			if (panel == null || panel.isDisposed() || panel == dropRow) {
				return;
			}
			// Dropping a group into itself or into one of its descendants would form a cycle.
			if (panel.isAncestorOf(this)) {
				return;
			}
			ConditionGroup source = panel.parentPanel;
			AbstractDropPanel before = dropRow;
			if (source != null) {
				source.detachRow(panel);
			}
			// setParent moves the SWT widget; parentPanel is the logical link and is kept in step.
			if (panel.getParent() != this) {
				panel.setParent(this);
			}
			panel.parentPanel = this;
			// A drop row that is not in this group falls back to the end.
			attachRow(panel, before != null && rows.contains(before) ? before : null);
			// A source group is told only when it differs, so a move within one group reports
			// once.
			if (source != null && source != this) {
				source.onChanged();
			}
			refreshItems();
			onChanged();
		} catch (Exception e) {
			// Errors are logged, not thrown, so a failed drop does not escape the drop event.
			Logger.error(e);
		} finally {
			// Runs on every exit, so no stale marker or hover list remains.
			dropRow = null;
			draggedRow = null;
			hoveredAreas.clear();
			redraw();
		}
	}

	/**
	 * Disposes every row; the operator stays.
	 */
	void clear() {
		// Iterates over a copy because detachRow removes from rows.
		for (AbstractDropPanel row : new ArrayList<>(rows)) {
			detachRow(row);
			row.dispose();
		}
		highlighted = null;
		// Saves state, but does not lay out again or report a change.
		saveOwnState();
	}

	// ----------------------------------------------------------------------------------------------
	// change propagation
	// ----------------------------------------------------------------------------------------------

	/**
	 * Saves the state, lays the group out again and passes the query on.
	 */
	public void onChanged() {
		saveOwnState();
		updateLayout();
		// The root toggle is set from the rows' current state before the callbacks are told.
		updateRootToggle();
		callbacks.projectionChanged();
	}

	/**
	 * Called when a rule is included or excluded.
	 */
	public void applyChanges() {
		onChanged();
	}

	/**
	 * Relabels the rows and lays the group and the builder out again.
	 */
	public void updateLayout() {
		for (int i = 0; i < rows.size(); i++) {
			LogicalGroupPanel label = rowLabels.get(rows.get(i));
			if (label != null && !label.isDisposed()) {
				// The first row gets the operator's first label, such as "Where"; the others get
				// its joining label, such as "And".
				label.setText(i == 0 ? operator.getFirstLabel() : operator.getCombinationLabel());
			}
		}
		layout(true, true);
		// Layout changes pass upward; only the top-level group resizes the builder.
		if (parentPanel != null) {
			parentPanel.refreshLayout();
		} else {
			callbacks.updateSize();
		}
	}

	public void refreshLayout() {
		updateLayout();
	}

	public void refreshView() {
		redraw();
	}

	public void updateDragState() {
		redraw();
	}

	public void updateDropMarker() {
		redraw();
	}

	public void refreshDropState() {
		redraw();
	}

	/**
	 * Field names changed: every rule rebuilds its name suggestions.
	 */
	public void refreshItems() {
		for (AbstractDropPanel row : rows) {
			row.refresh();
		}
	}

	@Override
	public void refresh() {
		refreshItems();
	}

	public void reset() {
		refreshItems();
	}

	private void updateRootToggle() {
		if (rootToggle != null && !rootToggle.isDisposed()) {
			rootToggle.setState(getState());
		}
	}

	// ----------------------------------------------------------------------------------------------
	// drag and drop
	// ----------------------------------------------------------------------------------------------

	public void setDropTarget(AbstractDropPanel row) {
		dropRow = row;
	}

	public AbstractDropPanel getCurrentTarget() {
		return dropRow;
	}

	public void setDragSource(AbstractDropPanel row) {
		lastDropRow = row;
	}

	public AbstractDropPanel getDragSource() {
		return lastDropRow;
	}

	public void setDragItem(AbstractDropPanel row) {
		draggedRow = row;
	}

	public void pushDragToken(Object token) {
		hoveredAreas.add(token);
	}

	public boolean consumeToken(Object token) {
		return removeHoveredArea(token);
	}

	public void clearDragTokens() {
		hoveredAreas.clear();
	}

	/**
	 * An empty list accepts any area. The newest area is removed and accepted; an older one is only
	 * removed.
	 */
	boolean removeHoveredArea(Object area) {
		// With areas [group, row1, row2], leaving row2 removes it and returns true. Leaving group
		// then removes it and returns false, leaving [row1].
		if (hoveredAreas.isEmpty()) {
			return true;
		}
		if (hoveredAreas.get(hoveredAreas.size() - 1) == area) {
			hoveredAreas.remove(hoveredAreas.size() - 1);
			return true;
		}
		hoveredAreas.remove(area);
		return false;
	}

	public void setSelectedRow(AbstractDropPanel row) {
		highlighted = row;
	}

	// ----------------------------------------------------------------------------------------------
	// state of the rows
	// ----------------------------------------------------------------------------------------------

	@Override
	public boolean isEmpty() {
		// Only rows that are not empty and not excluded count, so a group whose rows are all
		// excluded is empty.
		for (AbstractDropPanel row : rows) {
			if (!row.isEmpty() && row.getState() != TriState.FALSE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * TRUE when every row is included, FALSE when none is, MIDDLE otherwise.
	 */
	@Override
	public TriState getState() {
		boolean any = false;
		boolean all = true;
		for (AbstractDropPanel row : rows) {
			TriState state = row.getState();
			if (state == TriState.FALSE) {
				all = false;
			} else {
				any = true;
				if (state != TriState.TRUE) {
					all = false;
				}
			}
		}
		// A group without rows reports TRUE. Rows TRUE and MIDDLE give MIDDLE; FALSE and FALSE
		// give FALSE.
		if (rows.isEmpty() || all) {
			return TriState.TRUE;
		}
		return any ? TriState.MIDDLE : TriState.FALSE;
	}

	@Override
	public void setSelected(boolean selected) {
		for (AbstractDropPanel row : rows) {
			row.setSelected(selected);
		}
		// Saves state but reports no change.
		saveOwnState();
	}

	@Override
	void onDeselect() {
		for (AbstractDropPanel row : rows) {
			row.onDeselect();
		}
	}

	@Override
	public String getTooltip() {
		return operator.isElemMatch() ? operator + " " + field : operator.toString();
	}

	// ----------------------------------------------------------------------------------------------
	// query text
	// ----------------------------------------------------------------------------------------------

	/**
	 * The group as a member of the enclosing query document, for example
	 * "$or: [ { a: 1 }, { b: 2 } ]" or "tags: { $elemMatch: { $eq: 'x' } }".
	 */
	@Override
	public String getDefaultText() {
		List<String> parts = includedParts();
		switch (operator) {
		case ELEM_MATCH:
			// All parts form one $elemMatch document, so they are joined without their own braces.
			return formatField() + ": { $elemMatch: { " + String.join(", ", parts) + " } }";
		case NOT_ELEM_MATCH:
			return formatField() + ": { $not: { $elemMatch: { " + String.join(", ", parts) + " } } }";
		default:
			StringBuilder sb = new StringBuilder();
			// Other operators take an array with one document per part; with no included part the
			// result is the internal name followed by ": [  ]".
			sb.append(operator.getInternalName()).append(": [ ");
			for (int i = 0; i < parts.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append("{ ").append(parts.get(i)).append(" }");
			}
			sb.append(" ]");
			return sb.toString();
		}
	}

	/**
	 * The query document: the included rows of a top-level $and group are listed directly, any
	 * other group becomes its operator member. With nothing included the result is "{}".
	 */
	public String toJson() {
		// Checked first, so a group with nothing included gives "{}" whatever its operator.
		if (isEmpty()) {
			return "{}";
		}
		// A MongoDB query document already joins its members with $and, so the parts are listed
		// directly.
		if (operator == LogicalOperator.AND) {
			return "{ " + String.join(", ", includedParts()) + " }";
		}
		return "{ " + getDefaultText() + " }";
	}

	private List<String> includedParts() {
		List<String> parts = new ArrayList<>();
		for (AbstractDropPanel row : rows) {
			if (!row.isEmpty() && row.getState() != TriState.FALSE) {
				parts.add(row.getDefaultText());
			}
		}
		return parts;
	}

	private String formatField() {
		return VisualQueryBuilder.formatLiteral(field);
	}

	// ----------------------------------------------------------------------------------------------
	// persistence
	// ----------------------------------------------------------------------------------------------

	public final GroupContainerNode saveState() {
		GroupContainerNode state = new GroupContainerNode();
		// The restoring constructor reads this back through getGlue.
		state.put2("glue", operator.getInternalName());
		state.put2("field", field);
		List<Map<String, Object>> children = new ArrayList<>();
		for (AbstractDropPanel row : rows) {
			// Rows that are not StatefulObject are not saved and are missing after a restore.
			if (row instanceof StatefulObject) {
				children.add(((StatefulObject) row).createSubState(state));
			}
		}
		state.put2("rows", children);
		return state;
	}

	@Override
	public AppState captureState() {
		return saveState();
	}

	private void restoreRows(GroupContainerNode state) {
		Object saved = state.get("rows");
		// Missing or malformed rows leave the group empty. Entries that are not maps and rows that
		// fail to instantiate are skipped.
		if (!(saved instanceof List)) {
			return;
		}
		// Restored rows get this group as widget parent and container, and share its callbacks.
		KeyValues kv = new KeyValues("parent", this, "container", this, "callbacks", callbacks);
		for (Object child : (List<?>) saved) {
			if (!(child instanceof Map)) {
				continue;
			}
			StatefulObject row = StatefulObject.instantiateFromMap(AbstractDropPanel.class, (Map<String, Object>) child, kv);
			if (row != null) {
				attachRow((AbstractDropPanel) row, null);
			}
		}
		// One layout pass after all rows are attached, not one per row.
		updateLayout();
	}
}
