/*
 * Edits a projection as an ordered list of row widgets kept in step with a ProjectionList model.
 * The last row is always a blank ConditionEditor; new field rows are inserted just above it. Each
 * change goes through refresh, which saves state, lays out, updates the tri-state root checkbox
 * and notifies the callbacks. Rows are reordered by drag and drop: RowDropListener records the
 * drag and drop target and a stack of drag-enter events, the paint listener draws the insertion
 * line, and dropRowAboveTarget moves the row. State round-trips through ProjectionContainer under
 * the key "projectionState".
 */
package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.querycontrols.model.ProjectionField;
import t3.eldanex.mongodb.querycontrols.model.ProjectionList;
import t3.eldanex.mongodb.querycontrols.model.ProjectionOperator;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TriState;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.datefilter.StringEscaper.TextEscaper;

public final class ProjectionEditor extends Composite implements StatefulObject {

  private RefreshTarget callbacks;
  /**
   * Holds the widget rows in display order; index i of a field row matches index i in projection,
   * and the blank row stays last.
   */
  List rows = new ArrayList();
  BasePanel dragged;
  BasePanel dropTarget;
  private ProjectionFieldEditor highlighted;
  /**
   * Holds rows in drag-enter order, so a late dragLeave from an older row does not clear the
   * current drop target.
   */
  List dragEnterStack = new ArrayList();
  private TriStateCheckbox rootCheckbox;
  /**
   * Set in the constructor from the query builder auto-completion setting.
   */
  private boolean keepEmpty;
  private ProjectionList projection = new ProjectionList();

  // persistence
  private static final String TYPE_NAME = "ProjectionContainer";

  // factory method
  public static ProjectionEditor create(Composite parent, RefreshTarget callbacks, TriStateCheckbox rootBtnInclude) {
    // The parent, callbacks and root checkbox are passed by key so that a saved-state constructor
    // can read them back.
    KeyValues state = new KeyValues("parent", parent,"callbacks", callbacks, "rootBtnInclude", rootBtnInclude);
    ProjectionEditor editor = (ProjectionEditor) StatefulObject.instantiateByKey(ProjectionEditor.class, state);
    // When no saved editor can be built, a fresh one with only the blank row is created and
    // activated.
    if (editor == null) {
      editor = new ProjectionEditor(parent, callbacks, rootBtnInclude);
      editor.activate();
    }
    return editor;
  }

  private ProjectionEditor(Composite parent, RefreshTarget callbacks, TriStateCheckbox rootBtnInclude) {
    super(parent,SWT.NONE);
    this.callbacks = callbacks;
    this.rootCheckbox = rootBtnInclude;
    // Initial value comes from the auto-completion setting and can be changed later through
    // setKeepEmpty.
    keepEmpty = AppProperties.getInstance().isQueryBuilderAutoCompletion();
    // setup container
    setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).margins(0, 0,5,0).spacing(0, 5).build());
    setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

    // add blank rule
    ConditionEditor editor = new ConditionEditor(this, this);
    // The blank row fills the width and is the only row at start, so rows.size() - 1 always points
    // at it.
    editor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    rows.add(editor);

    addPaintListener(e -> {
      e.gc.setAntialias(SWT.ON);
      // The insertion line is drawn only for projection callbacks and only while a drop target is
      // set.
      if (dropTarget != null && callbacks.isProjection()) {
        e.gc.setLineWidth(2);
        e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
        // draw top boundary
        Rectangle r = dropTarget.getBounds();
        Point start = dropTarget.toDisplay(0,0);
        Point end = dropTarget.toDisplay(r.width, 0);
        // Points are mapped from the target's coordinates to display coordinates and then into
        // this composite, because the row is a child control.
        start = toControl(start);
        end = toControl(end);
        // Moving the line up 2 pixels places it just above the target row's top edge.
        start.y-=2;
        end.y-=2;
        e.gc.drawLine(start.x,start.y,end.x,end.y);
      }

      // outline row which contains current item
      if (highlighted != null) {
        Rectangle r = highlighted.getBounds();
        Point pnt = highlighted.toDisplay(0,0);
        Point br = highlighted.toDisplay(r.width,r.height);
        pnt = toControl(pnt);
        // The outline is widened 3 pixels left and 1 up, but clamped at 0 so it never starts
        // outside this composite.
        pnt.x = Math.max(0,pnt.x-3);
        pnt.y = Math.max(0,pnt.y-1);
        br = toControl(br);
        e.gc.setLineWidth(1);
        e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
        e.gc.setLineStyle(SWT.LINE_DOT);
        e.gc.drawRectangle(pnt.x,pnt.y, br.x-pnt.x, br.y-pnt.y);
      }

    });

    // dropTarget for inserting rows when required
    DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE);
    dropTarget.setTransfer(TextTransfer.getInstance());
    // On a drop onto the container, the field drop target is set to the dragged row before the
    // move; because dropRowAboveTarget returns early when the row equals the target, this path
    // leaves the order unchanged and only clears the drag state.
    dropTarget.addDropListener(new RowDropHandler(this, row -> {
      this.dropTarget = dragged;
      dropRowAboveTarget((ProjectionFieldEditor) row);
    }));

  }

  ProjectionEditor(ProjectionContainer state, KeyValues custom) {
    // The keys match those packed by create, so restoring needs that same bag of values.
    this((Composite)custom.get("parent"),(RefreshTarget)custom.get("callbacks"), (TriStateCheckbox)custom.get("rootBtnInclude"));
    restoreState(state);
  }

  // adds a field with the include operator
  public void addIncludedField(String fieldName) {
    // Adds an included field, focuses its name and refreshes.
    addField(fieldName, ProjectionOperator.INCLUDE, true);
  }

  public void addField(String fieldName, ProjectionOperator operator, boolean focus) {
    // An empty list is passed as the starting value.
    addFieldWithValue(fieldName, operator, Collections.emptyList(), focus);
  }

  public void addFieldWithValue(String fieldName, ProjectionOperator operator, Object value, boolean focus) {
    addFieldAndLayout(fieldName, operator, value, focus, true);
  }

  public void addFieldAndLayout(String fieldName, ProjectionOperator operator, Object value, boolean focus, boolean refresh) {
    // Without the visual query builder feature the call returns at once and nothing is added.
    if (!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_QUERY_BUILDER))
      return;
    ProjectionField field = new ProjectionField();
    // An empty name leaves the field name unset; any other name is escaped first.
    if (!fieldName.isEmpty()) {
      field.setFieldName(TextEscaper.escape(fieldName));
    }
    field.setOperator(operator);
    projection.add(field);

    ProjectionFieldEditor row = createRow(field);
    row.setOperator(operator, value);
    // Inserting at size - 1 keeps the blank row last: with rows [blank] the new row goes to index
    // 0, giving [row, blank].
    rows.add(rows.size()-1, row);
    // The widget is moved above the blank row so that the on-screen order matches the list.
    row.moveAbove((Control) rows.get(rows.size()-1));
    // Every row rebuilds its suggestions so that the new row sees the current field paths.
    refreshItems();
    if (focus) {
      row.focusField();
    }
    // Callers that add several fields can pass false and refresh once at the end.
    if (refresh) {
      refresh();
    }
  }

  private ProjectionFieldEditor createRow(ProjectionField item) {
    return new ProjectionFieldEditor(this, this, item);
  }

  public void removeRow(ProjectionFieldEditor row) {
    // The row leaves both the widget list and the model, and refresh then saves and re-lays out.
    rows.remove(row);
    projection.remove(row.getProjectionField());
    refresh();
  }

  public void refresh() {
    saveOwnState();
    this.layout(true, true);
    updateRootCheckbox();
    callbacks.updateSize();
    callbacks.projectionChanged();
  }

  // moves the dragged row above the drop target row
  public void dropRowAboveTarget(ProjectionFieldEditor row) {
    // Whatever happens, the finally block clears all drag state and repaints, so a failed move
    // cannot leave a stale insertion line.
    try {
      if (row == null) {
        return;
      }
      if (dropTarget == null) {
        return;
      }
      if (row == dropTarget) {
        return;
      }
      // The row is removed first, so the index of the target is taken in the shortened list: with
      // [A, B, C, blank], dropping C on A gives [A, B, blank], A is at index 0, and the result is
      // [C, A, B, blank].
      rows.remove(row);
      projection.remove(row.getProjectionField());
      int index = rows.indexOf(dropTarget);
      rows.add(index, row);
      // The model insert uses the same index because field rows and model items line up one to one
      // ahead of the blank row.
      projection.insert(index, row.getProjectionField());
      row.moveAbove(dropTarget);
      refresh();
    } catch(Exception e) {
      Logger.error(e);
    } finally {
      dropTarget = null;
      dragged = null;
      highlighted = null;
      dragEnterStack.clear();
      redraw();
      update();
    }
  }

  // true when the row is the most recent drag enter; otherwise the row is just dropped from the stack
  boolean popDragEnter(Object row) {
    // An empty stack counts as the latest enter, so the leave is handled.
    if (dragEnterStack.isEmpty()) {
      return true;
    }
    // Example: with stack [A, B], a leave from B pops B and returns true; a leave from A removes A
    // and returns false.
    if (dragEnterStack.get(dragEnterStack.size() - 1) == row) {
      dragEnterStack.remove(dragEnterStack.size() - 1);
      return true;
    }
    dragEnterStack.remove(row);
    return false;
  }

  public void refreshItems() {
    // Each row, the blank one included, refreshes its own field suggestions.
    for (BasePanel row : (List<BasePanel>) rows) {
      row.refresh();
    }
  }

  /**
   * Field names changed: every row rebuilds its name suggestions.
   */
  public void reset() {
    refreshItems();
  }

  public boolean isEmpty() {
    // true if no field is included
    for (ProjectionField field : projection.getItems()) {
      // A row is listed here only when its field is included, which toJson and the root checkbox
      // rely on.
      if (field.isIncluded()) {
        return false;
      }
    }
    return true;
  }

  void clear() {
    // Every row except the last, blank one is removed and disposed, and state is saved without a
    // layout or callback refresh.
    projection.clear();
    while (rows.size() > 1) {
      ((ProjectionFieldEditor) rows.remove(0)).dispose();
    }
    saveOwnState();
  }

  /**
   * @param selected - whether we are to include all fields or not
   */
   public void setAllIncluded(boolean selected) {
    // Each row's selection follows the root checkbox.
    for (BasePanel row : (List<BasePanel>) rows) {
      row.setSelected(selected);
      // The blank row has no field, so only ProjectionFieldEditor rows update the model.
      if (row instanceof ProjectionFieldEditor)
        ((ProjectionFieldEditor)row).getProjectionField().setIncluded(selected);
    }
  }

  /** Sets the root checkbox from the include state of the fields */
  public void updateRootCheckbox() {
    // All included gives TRUE, some included gives MIDDLE, and none gives FALSE.
    boolean someSelected = projection.hasIncluded();
    boolean allSelected = projection.allIncluded();
    TriState state = TriState.FALSE;
    if (allSelected) {
      state = TriState.TRUE;
    } else if (someSelected) {
      state = TriState.MIDDLE;
    }
    rootCheckbox.setState(state);
  }

  /**
   * @return  projection document built from the included rows
   */
  public String toJson() {
    StringBuilder sb = new StringBuilder();
    // When nothing is included the result is "{}" even if rows exist.
    if (isEmpty())
      return "{}";
    sb.append("{ ");
    boolean initial = true;
    // Each row that is non-empty and reports isReadOnly adds its default text, joined by ", ";
    // texts x and y give "{ x, y }".
    for(BasePanel row : (List<BasePanel>) rows) {
      if (!row.isEmpty() && row.isReadOnly()) {
        if (initial) {
          initial = false;
        } else {
          sb.append(", ");
        }
        sb.append(row.getDefaultText());
      }
    }
    sb.append(" }");
    return sb.toString();
  }

  public RefreshTarget getCallbacks() {
    return callbacks;
  }

  public boolean getKeepEmpty() {
    return keepEmpty;
  }

  public void setKeepEmpty(boolean keepEmpty) {
    this.keepEmpty = keepEmpty;
  }

  public void setDragged(BasePanel rootRow) {
    this.dragged = rootRow;
  }

  public void setDropTarget(BasePanel qbValueEditor) {
    this.dropTarget = qbValueEditor;
  }

  public BasePanel getDropTarget() {
    return dropTarget;
  }

  public void pushDragEnter(Object enter) {
    dragEnterStack.add(enter);
  }

  public void clearDragEnter() {
    dragEnterStack.clear();
  }

  public void setHighlighted(ProjectionFieldEditor row) {
    highlighted = row;
  }

  public List<BasePanel> getRows() {
    return rows;
  }

  /**
   * The key under which this editor's state sits as a subordinate state.
   */
  public static String getSubordinateStateKey() {
    return "projection";
  }

  public final ProjectionContainer saveState() {
    // A new ProjectionContainer is filled from the current model on each call.
    ProjectionContainer state = new ProjectionContainer();
    writeState(state);
    return state;
  }

  @Override
  public AppState captureState() {
    return saveState();
  }

  private void writeState(ProjectionContainer state) {
    // The model is stored as a map under "projectionState", the key that restoreState reads.
    state.put2("projectionState", projection.toMap());
  }

  private void restoreState(ProjectionContainer state) {
    // Without saved projection data only the blank row stays.
    if (state.get("projectionState") != null) {
      // The restored model replaces the empty list built at field initialisation.
      projection = ProjectionList.fromMap((Map) state.get("projectionState"));
      for(ProjectionField field : projection.getItems()) {
        ProjectionFieldEditor cel = new ProjectionFieldEditor(this, this, field);
        cel.rebuildEditors(cel, true);
        cel.updateEnabledState();
        // Each restored row is inserted before the blank row, keeping the list's order.
        rows.add(rows.size()-1, cel);
      }
    }
    // SWT adds children in creation order, so the restored rows appear after the blank row on
    // screen; moving the blank row below the last field row restores the layout order.
    if (rows.size() > 1) {
      ((ConditionEditor)rows.get(rows.size()-1)).moveBelow((Control) rows.get(rows.size()-2));
    }
    refresh();
  }

}
