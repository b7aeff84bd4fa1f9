/*
 * Composite that shows an aggregation pipeline's stages as a checkbox table under a toolbar
 * header. The table and the pipeline's empty-stage panel share a StackLayout, and showTablePane
 * and showSourcePane choose which one is on top. Check toggles, row selection, toolbar buttons,
 * menu items, drag and drop, and keyboard shortcuts all pass through to the AggregationComposite
 * given at construction. That composite owns the stage list and makes the edits; this class only
 * reads the current selection and forwards it. updateButtons recomputes the toolbar's enabled
 * state from the selection and the stage numbers.
 */
package t3.eldanex.gui.aggregation;

import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class PipelineEditor extends Composite {
   final AggregationComposite pipeline;
   private final ShortcutTable shortcutTable;
   protected CheckboxTableViewer stageViewer;
   protected Composite tablePane;
   protected Composite sourcePane;
   protected StackLayout stackLayout;
   protected Composite stackHost;
   protected ToolItem addItem;
   protected ToolItem duplicateItem;
   protected ToolItem moveUpItem;
   protected ToolItem moveDownItem;
   protected ToolItem deleteItem;

   public PipelineEditor(Composite parent, AggregationComposite pipeline) {
      super(parent, 0);
      this.pipeline = pipeline;
      this.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).spacing(0, 0).columns(1).build());
      // buildTable runs before shortcutTable is assigned; the traverse listener it installs reads
      // the field only when an event arrives.
      this.buildTable(this);
      this.shortcutTable = this.createShortcuts();
   }

   void showSourcePane() {
      this.stackLayout.topControl = this.sourcePane;
      // layout(true) makes the StackLayout lay out again; without it the old top control stays
      // visible.
      this.stackHost.layout(true);
   }

   void showTablePane() {
      this.stackLayout.topControl = this.tablePane;
      this.stackHost.layout(true);
   }

   /**
    * Returns the data of the first selected row, or null when nothing is selected; any further
    * selected rows are ignored.
    */
   StageEntry getSelectedStage() {
      StageEntry stage = null;
      if (this.stageViewer.getTable().getSelection().length > 0) {
         stage = (StageEntry)this.stageViewer.getTable().getSelection()[0].getData();
      }

      return stage;
   }

   private void buildTable(Composite parent) {
      Composite container = new Composite(parent, 2048);
      container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
      container.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(0, 0).build());
      this.buildToolbar(container);
      this.stackHost = new Composite(container, 0);
      this.stackHost.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
      this.stackLayout = new StackLayout();
      this.stackHost.setLayout(this.stackLayout);
      // The pipeline composite creates this pane, so its content is decided there, not here.
      this.sourcePane = this.pipeline.createEmptyStagePanel(this.stackHost);
      this.tablePane = new Composite(this.stackHost, 0);
      this.tablePane.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
      Table table = (Table)WidgetFactory2.tableFactory.createWidget(this.tablePane);
      this.stageViewer = new CheckboxTableViewer(table);
      this.stageViewer.setCheckStateProvider(new StageCheckStateProvider(this));
      this.stageViewer.addCheckStateListener((event) -> {
         // A checkbox change reaches the pipeline as the row's StageEntry plus the new checked
         // value; StageCheckStateProvider supplies the initial state.
         this.pipeline.setStageEnabled((StageEntry)event.getElement(), event.getChecked());
      });
      TableColumn column = new TableColumn(table, 0);
      column.setText("Stages");
      (new TableViewerColumn(this.stageViewer, column)).setLabelProvider(new DelegatingStyledCellLabelProvider(new StageLabelProvider(this)));
      TableColumnLayout columnLayout = new TableColumnLayout();
      // One column with weight 1 takes the full table width; the TableColumnLayout must belong to
      // tablePane, the table's parent, for the weights to apply.
      columnLayout.setColumnData(column, new ColumnWeightData(1));
      this.tablePane.setLayout(columnLayout);
      this.stageViewer.setContentProvider(new StageContentProvider(this));
      // The input is the array returned by stageEntries.toArray() at this moment, not the list
      // itself.
      this.stageViewer.setInput(this.pipeline.stageEntries.toArray());
      this.stageViewer.addSelectionChangedListener((event) -> {
         // SWT returns -1 when nothing is selected, and that value is passed unchanged to
         // selectStage.
         int selectionIndex = this.stageViewer.getTable().getSelectionIndex();
         this.pipeline.selectStage(selectionIndex);
      });
      this.stageViewer.getTable().addFocusListener(new TableFocusListener(this));
      Menu menu = new Menu(this.stageViewer.getTable());
      this.stageViewer.getTable().setMenu(menu);
      menu.addMenuListener(new PipelineContextMenuListener(this, menu));
      this.stageViewer.getTable().addKeyListener(new TableKeyListener(this));
      this.stageViewer.getTable().addTraverseListener((event) -> {
         // A traverse key that matches a bound shortcut is cancelled as traversal, so SWT delivers
         // it as a key event to the table's key listener instead of moving focus.
         if (event.doit && this.shortcutTable.hasKeyBinding(event.keyCode, event.stateMask)) {
            event.doit = false;
         }

      });
      // Drag and drop both carry text only and use the same operation flags, so rows can only be
      // dropped as text.
      Transfer[] transfers = new Transfer[]{TextTransfer.getInstance()};
      this.stageViewer.addDragSupport(2, transfers, this.createDragListener());
      this.stageViewer.addDropSupport(2, transfers, this.createDropListener());
   }

   private void buildToolbar(Composite parent) {
      Composite header = new Composite(parent, 0);
      header.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      // Two columns: the title on the left and the toolbar on the right.
      header.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).marginSize(8, 5).build());
      header.addPaintListener((event) -> {
         SwtUtils.drawBorder(event.gc, header, false, true, false, false);
      });
      Composite titleHost = new Composite(header, 0);
      titleHost.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
      titleHost.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(5, 5).build());
      Label title = new Label(titleHost, 0);
      title.setText("Pipeline");
      title.setLayoutData(LayoutDataBuilder.createLabel().hint(4, 16777216).grab(false, false).build());
      FontData[] fontData = title.getFont().getFontData();
      if (fontData.length > 0) {
         // A new Font is an operating-system resource, so it is disposed together with the label;
         // if the label reports no font data, it keeps its own font.
         Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), 1);
         title.setFont(boldFont);
         title.addDisposeListener((event) -> {
            boldFont.dispose();
         });
      }

      ToolBar toolBar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(header);
      toolBar.setLayoutData(LayoutDataBuilder.create().hint(1, 16777216).build());
      SwtUtils.getToolBarSections(toolBar);
      // The menu's parent is the shell, so disposing this composite would not dispose it; the
      // dispose listener below does that instead.
      Menu addMenu = new Menu(this.getShell(), 8);
      this.addDisposeListener((event) -> {
         addMenu.dispose();
      });
      SwtUtils.attachMenuToComposite(toolBar, addMenu);
      ActionMenuItem addStageItem = new ActionMenuItem(addMenu, 8);
      addStageItem.setText("&Add New Stage");
      addStageItem.addSelectionListener(new ToggleListener(this));
      ActionMenuItem addBeforeItem = new ActionMenuItem(addMenu, 8);
      addBeforeItem.setText("Add New Stage &Before Selected Stage");
      addBeforeItem.addSelectionListener(new SelectCurrentStageListener(this));
      ActionMenuItem addAfterItem = new ActionMenuItem(addMenu, 8);
      addAfterItem.setText("Add New Stage A&fter Selected Stage");
      addAfterItem.addSelectionListener(new AddStageAfterSelectedListener(this));
      addMenu.addMenuListener(MenuListener.menuShownAdapter((event) -> {
         // The accelerator text is set again each time the menu is shown, so it always reflects
         // the current binding for adding a stage.
         ShortcutBinder.setMenuAccelerator(addStageItem, ShortcutAction2.AGGREGATION_ADD_NEW_STAGE);
      }));
      this.addItem = new ToolItem(toolBar, 4);
      this.addItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
      this.addItem.setText("Add stage");
      this.addItem.setToolTipText("Add a new stage to the pipeline");
      this.addItem.addSelectionListener(new DropdownListener(this, toolBar, addMenu));
      // A second listener on the same menu turns the before and after items on or off according to
      // the selection.
      addMenu.addMenuListener(new StageMenuEnableListener(this, addBeforeItem, addAfterItem));
      SwtUtils.createSpacerToolItem(toolBar, 4);
      this.deleteItem = new ToolItem(toolBar, 8);
      this.deleteItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
      this.deleteItem.setToolTipText("Delete the selected stage from the pipeline");
      this.deleteItem.addSelectionListener(new DeleteStageListener(this));
      this.duplicateItem = new ToolItem(toolBar, 8);
      this.duplicateItem.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));
      this.duplicateItem.setToolTipText("Duplicate the selected stage");
      this.duplicateItem.addSelectionListener(new EditSelectedListener(this));
      this.moveUpItem = new ToolItem(toolBar, 8);
      this.moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
      // The tooltip carries the current shortcut for moving a stage up; the move-down button below
      // does the same.
      ShortcutBinder.setToolTipShortcutDefault(this.moveUpItem, "Move the selected stage up to earlier in the pipeline", ShortcutAction2.AGGREGATION_MOVE_STAGE_UP);
      this.moveUpItem.addSelectionListener(new EditStageSelectionListener(this));
      this.moveDownItem = new ToolItem(toolBar, 8);
      this.moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
      ShortcutBinder.setToolTipShortcutDefault(this.moveDownItem, "Move the selected stage down to later in the pipeline", ShortcutAction2.AGGREGATION_MOVE_STAGE_DOWN);
      this.moveDownItem.addSelectionListener(new MoveDownListener(this));
   }

   /**
    * stageNumber counts from 1. With three rows and stage 3 selected, move up is on and move down
    * is off (3 is not below 3); with stage 1 selected it is the other way round. With no selection
    * all four buttons are off, and the add button is never changed here.
    */
   public void updateButtons() {
      StageEntry stage = this.getSelectedStage();
      this.moveUpItem.setEnabled(stage != null && stage.stageNumber != 1);
      this.moveDownItem.setEnabled(stage != null && stage.stageNumber < this.stageViewer.getTable().getItemCount());
      this.duplicateItem.setEnabled(stage != null);
      this.deleteItem.setEnabled(stage != null);
   }

   void handleKeyEvent(KeyEvent event) {
      // A key is dispatched only if no earlier listener has cancelled it; once dispatchKey handles
      // it, doit is cleared so the key is not processed further.
      if (event.doit && this.shortcutTable.dispatchKey(event.keyCode, event.stateMask)) {
         event.doit = false;
      }

   }

   /**
    * Runs the action with the selected stage, or does nothing when no row is selected.
    */
   private void withSelectedStage(Consumer<StageEntry> action) {
      StageEntry stage = this.getSelectedStage();
      if (stage != null) {
         action.accept(stage);
      }

   }

   /**
    * Delete asks for confirmation before removing the stage. The input and output actions pass the
    * stage's getIndex() value, not its 1-based stageNumber. Every action that needs a stage does
    * nothing without a selection, while run and add always work.
    */
   private ShortcutTable createShortcuts() {
      ShortcutTable shortcuts = new ShortcutTable();
      shortcuts.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).onInvoke(() -> {
         this.withSelectedStage((stage) -> {
            if (this.pipeline.confirmDeleteStage()) {
               this.pipeline.removeStage(stage);
            }

         });
      });
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_RUN_PIPELINE).onInvoke(() -> {
         this.pipeline.runFullPipeline();
      });
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE).onInvoke(() -> {
         this.withSelectedStage((stage) -> {
            this.pipeline.runInputToStage(stage.getIndex());
         });
      });
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).onInvoke(() -> {
         this.withSelectedStage((stage) -> {
            this.pipeline.runOutputFromStage(stage.getIndex());
         });
      });
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_ADD_NEW_STAGE).onInvoke(() -> {
         this.pipeline.addStageAtEnd(true);
      });
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_MOVE_STAGE_DOWN).onInvoke(() -> {
         this.withSelectedStage((stage) -> {
            this.pipeline.moveStageDown(stage);
         });
      });
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_MOVE_STAGE_UP).onInvoke(() -> {
         this.withSelectedStage((stage) -> {
            this.pipeline.moveStageUp(stage);
         });
      });
      return shortcuts;
   }

   boolean suppressDrop = false;

   private DragSourceListener createDragListener() {
      Table table = this.stageViewer.getTable();
      return new RowDragSource(this, table);
   }

   private DropTargetListener createDropListener() {
      ViewerDropAdapter adapter = new DropHandler(this, this.stageViewer);
      // Tree expansion and drag-over feedback are both turned off on the drop adapter.
      adapter.setExpandEnabled(false);
      adapter.setFeedbackEnabled(false);
      return adapter;
   }
}
