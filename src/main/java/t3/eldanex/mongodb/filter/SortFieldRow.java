/*
 * Builds one sort rule row in a five-column grid: a drag handle, a field name combo with
 * auto-completion, an ascending or descending selector, a delete button and an include checkbox.
 * The row edits its SortField directly, and each edit notifies the container's callbacks and saves
 * the container's state. The row, its handle and its combo are drag sources, and the row is a drop
 * target that asks the container to move the dragged row here. The include flag enables or
 * disables the name and order inputs and decides the rule's text output.
 */
package t3.eldanex.mongodb.filter;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.querycontrols.model.SortField;
import t3.eldanex.mongodb.querycontrols.model.SortOrder;
import app.utils.Platform2;
import app.utils.gui.EnumCombo;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class SortFieldRow extends UndoMenuListener {

  final Combo nameCombo;
  private final EnumCombo<SortOrder> orderSelector;
  final Button includeButton;
  private final SortField sortField;
  private FieldNameCombo autoComplete;
  /**
   * Set while refresh rewrites the combo items so that the modify listener ignores those
   * programmatic changes.
   */
  private boolean updatingItems;

  public SortFieldRow(Composite parent, SortContainer sortContainer, SortField sortField) {
    // Rows with a container get a border; the style alone depends on the null check.
    super(parent, sortContainer == null ? SWT.NONE : SWT.BORDER, sortContainer);
    this.sortField = sortField;
    // Five columns match the five child controls added below, in order.
    this.setLayout(GridLayoutBuilder.create().columns(5).equalWidthColumns(false).marginSize(1,1).margins(0, 0, 0, 0).build());
    this.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    this.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    addDragSource(this);
    addDropTarget();
    // drag icon
    Label dragDrop = new Label(this,0);
    dragDrop.setImage(IconRegistry2.getIcon(GuiIcon.Move));
    dragDrop.setToolTipText("Drag this icon to move this sort field");
    dragDrop.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).indent(3,-1).build());
    // On platforms other than Linux the handle gets a listener that shows its tooltip on mouse up.
    if (!Platform2.isLinux())
      dragDrop.addMouseListener(new ShowTooltipOnMouseUp(this, dragDrop));
    dragDrop.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    addDragSource(dragDrop);
    // field name combo
    nameCombo = (Combo) WidgetFactory2.comboFactory.createWidget(this);
    nameCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

    // Set Field, will occur with or without dropping items
    updatingItems = false;
    nameCombo.addModifyListener(event -> {
      // Without this guard, refresh would write the combo's text back to the model and fire
      // projectionChanged during its rebuild.
      if (updatingItems)
        return;
      sortField.setFieldName(nameCombo.getText());
      container.getCallbacks().projectionChanged();
      container.saveOwnState();
    });
    nameCombo.setText(sortField.getFieldName());

    ShortcutTable shortcuts = new ShortcutTable();
    // Keys matched by the plain key matcher commit the query through the container's callbacks.
    shortcuts.newBuilder(ShortcutBinder.plainKeyMatcher())
      .runOnMatch(() -> container.getCallbacks().commit());
    nameCombo.addKeyListener(ShortcutListeners.keyListener(shortcuts));

    // Autocompleter
    autoComplete = new FieldNameCombo(nameCombo, sortContainer.getCallbacks().getFieldPaths(), container.isSimpleMode());
    addDragSource(nameCombo);
    //  custom drop field on combo
    Color bg = nameCombo.getBackground();
    Color fg = nameCombo.getForeground();
    DropTarget ctrlTarget = new DropTarget(nameCombo, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE);
    ctrlTarget.setTransfer(TextTransfer.getInstance());
    ctrlTarget.addDropListener(new RenameCustomFieldListener(this, bg,fg, sortField));

    // ascending,descending
    orderSelector = new EnumCombo<>(this, List.of(SortOrder.values()), sortField.getSortOrder(), (Function<SortOrder, String>) p -> p.getSortOrder().toLowerCase());
    orderSelector.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());
    // Each change writes the model, notifies the callbacks and saves state, as name edits do.
    orderSelector.addChangeListener((Consumer<SortOrder>) p -> {
      sortField.setSortOrder(p);
      container.getCallbacks().projectionChanged();
      container.saveOwnState();
    });
    ToolBar tb = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
    tb.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT,SWT.CENTER).grab(false,false).build());
    tb.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    ToolItem toolItem = new ToolItem(tb, SWT.PUSH);
    toolItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
    toolItem.addSelectionListener(new ItemRemoveListener(this));

    // include checkbox
    this.includeButton = new Button(this, SWT.CHECK);
    this.includeButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
    this.includeButton.setToolTipText("Include this sort field");
    // The checkbox starts from the field's include flag; IncludeToggleListener handles changes.
    this.includeButton.setSelection(sortField.isIncluded());
    this.includeButton.addSelectionListener(new IncludeToggleListener(this,sortField));
  }

  public void setFieldName(String value) {
    // The model is set before the combo text, so the modify listener writes the same value again.
    sortField.setFieldName(value);
    nameCombo.setText(value);
    container.saveOwnState();
  }

  public void focusName() {
    nameCombo.setFocus();
  }

  protected void updateEnabled() {
    if (!SwtUtils.isWidgetDisposedOrNull(nameCombo)) {
      // isReadOnly returns the include flag, so the name and order inputs are enabled only while
      // the field is included.
      nameCombo.setEnabled(isReadOnly());
    }
    if (!SwtUtils.isWidgetDisposedOrNull(orderSelector)) {
      orderSelector.setEnabled(isReadOnly());
    }
  }

  public FieldNameCombo getAutoComplete() {
    return autoComplete;
  }

  @Override
  public boolean isEmpty() {
    // Sort rows always report non-empty, so toJson keeps them whenever they are included.
    return false;
  }

  // allows user to drag to reorder
  private void addDragSource(Control control) {
    // Move and copy are the allowed operations; the listener supplies this row as the drag payload.
    DragSource dragSource = new DragSource(control, DND.DROP_MOVE | DND.DROP_COPY);
    dragSource.setTransfer(TextTransfer.getInstance());
    // The supplier returns this row, which the drop side later receives and casts to SortFieldRow.
    dragSource.addDragListener(new ConnectionInfoLookup(this, () -> this));
  }

  private void addDropTarget() {
    DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE);
    dropTarget.setTransfer(TextTransfer.getInstance());
    // On drop, this row becomes the container's target, and the dragged row is moved next to it.
    dropTarget.addDropListener(new GroupItemDropTarget(this, (f) -> {
      container.setDropTarget(this);
      container.moveItem((SortFieldRow) f);
    }));

  }

  // Will update items in field combo
  @Override
  public void refresh() {
    // A disposed combo means the row is gone, so nothing is rebuilt.
    if (nameCombo.isDisposed())
      return;
    updatingItems = true;
    try {
      // setItems can reset the combo's text, so the text is read first and restored afterwards.
      String ds = nameCombo.getText();
      nameCombo.setItems(container.getCallbacks().getFieldPaths());
      // preserve text
      nameCombo.setText(ds);
      if (autoComplete != null) {
        // The old completer is detached before a new one is built over the fresh field paths.
        autoComplete.detach();
        autoComplete = new FieldNameCombo(nameCombo, container.getCallbacks().getFieldPaths(), container.isSimpleMode());
      }
    } finally {
      // The flag is reset even if rebuilding throws, so later user edits still reach the model.
      updatingItems = false;
    }
  }

  @Override
  public void setSelected(boolean b) {
    sortField.setIncluded(b);
    includeButton.setSelection(b);
    container.saveOwnState();
    // Enabling follows the new include flag right away.
    updateEnabled();

  }

  @Override
  public boolean isReadOnly() {
    // The include flag stands in here, which drives both enabling and toJson output.
    return sortField.isIncluded();
  }

  public SortField getSortField() {
    return sortField;
  }

  @Override
  public String getDefaultText() {
    StringBuilder sb = new StringBuilder();
    sb.append(VisualQueryBuilder.formatLiteral(sortField.getFieldName()));
    sb.append(": ");
    // Ascending gives 1 and any other order -1, so field "age" descending produces "age: -1" after
    // formatLiteral formats the name.
    sb.append(sortField.getSortOrder().equals(SortOrder.ASCENDING) ? "1" : "-1");
    return sb.toString();
  }

}
