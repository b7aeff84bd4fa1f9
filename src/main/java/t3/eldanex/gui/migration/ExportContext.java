/*
 * Builds the main panel of the MongoDB-to-SQL migration tab: a header with a source connection
 * drop zone, a server/directory target switch and a format combo, then a toolbar, then a
 * five-column checkbox table of export units. Most widgets are stored straight into the shared
 * MigrationToSqlTab (mappingPanel, connectionSelector, schemaView, unitTable), and user edits are
 * written to model.job, followed by saveOwnState or scheduleRefresh. Job changes come back through
 * onSettingChanged, which re-syncs the target view, format combo, drop modes and open mapping
 * editors. The refresh helpers read fields the constructor assigns, so they run only once it has
 * built them. Disposal unhooks the job listener and disconnects on a new thread.
 */
package t3.eldanex.gui.migration;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.veltavio.SqlFormat;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import t3.utils.export.connection.ConnectionInfoPanel;
import app.utils.export.jsonimport.DropZone;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.TokenizedTextField;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.ExportParameter;
import t3.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.DropMode;
import app.utils.state.AppState;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;

/**
 * Composite for the tab's main view; captureState wraps it in a MainTabDescriptor.
 */
public final class ExportContext extends BaseComposite {

  /**
   * Holds "Server" at index 0 and "Directory" at index 1; refreshSourceView selects one of them
   * from job.isExportToServer().
   */
  final Combo sourceTypeCombo;
  /**
   * Its topControl is set to either serverPage or directoryPage, so only one target editor shows
   * at a time.
   */
  private final StackLayout sourceStackLayout;
  private final Composite sourceStack, serverPage, directoryPage;
  /**
   * Assigned once in the constructor; refreshSourceView pushes the job's current directory path
   * into it.
   */
  private TokenizedTextField directoryChooser;
  /**
   * Its items are built from formats in list order, so a combo index and a formats index name the
   * same format.
   */
  final Combo formatCombo;
  // Supported export formats
  final List<SqlFormat> formats;
  // Widgets with variable context
  private final TableViewerColumn targetColumn, dropModeColumn;
  List pendingUnits;

  private static final String mainTabName = "MainTab";

  /**
   * The model
   */
  final MigrationToSqlTab model;

  /**
   * Builds the widgets top to bottom; targetColumn must exist before updateTargetEditing runs, and
   * every widget must exist before refreshSourceView.
   */
  @SuppressWarnings("unchecked")
  public ExportContext(final MigrationToSqlTab tab, final Composite parent, int style) {
    super(parent, style);
    model = tab;
    this.setLayout(GridLayoutBuilder.withoutSpacing().build());
    // Stored on the tab rather than kept locally, so the tab can reach the header panel; it is a
    // two-column grid.
    tab.mappingPanel = new Composite(this, SWT.NONE);
    tab.mappingPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
    tab.mappingPanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
        .columns(2).margins(5, 5, 5, 8).verticalSpacing(SwtUtils.scaleY(5)).build());

    // create the connection name panel
    Composite targetComposite = new Composite(tab.mappingPanel, SWT.NONE);
    targetComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 3).columns(2).build());

    targetComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).span(2, 1)
        .alignment(SWT.FILL, SWT.FILL).build());

    // The drop zone gets two listeners: this one updates the job and model, and a later one
    // toggles the add button.
    tab.connectionSelector = DropZone.createNamed(targetComposite, "MongoDB source connection: ", true);
    // A null connection clears the job's source id; either way the model gets the new connection
    // and saves its state.
    tab.connectionSelector.addListener((conn) -> {
          if (conn == null) {
            model.job.setSourceConnectionId(null);
          } else {
            model.job.setSourceConnectionId(conn.getId());
          }
          model.setConnection(conn);
          model.saveOwnState();
        }
    );

    // Target selection panel
    Composite srcPanel = new Composite(tab.mappingPanel, SWT.NONE);
    srcPanel.setLayout(GridLayoutBuilder.withoutSpacing().build());
    srcPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).build());
    Label srcLabel = new Label(srcPanel, SWT.NONE);
    srcLabel.setText("SQL target connection/directory: ");
    srcLabel.setLayoutData(LayoutDataBuilder.create().grab(false, true).alignment(SWT.LEFT, SWT.CENTER).build());
    Composite sourceModePanel = new Composite(tab.mappingPanel, SWT.NONE);
    // Three columns: the mode combo, the stacked target editor and the format panel.
    sourceModePanel.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0).build());
    sourceModePanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
    sourceTypeCombo = new Combo(sourceModePanel, SWT.READ_ONLY);
    sourceTypeCombo.setItems("Server", "Directory");

    sourceStack = new Composite(sourceModePanel, SWT.NONE);
    sourceStackLayout = new StackLayout();
    sourceStack.setLayout(sourceStackLayout);
    // The stack grabs the spare width and asks for a minimum width of 64, so the editor keeps some
    // room beside the two combos.
    sourceStack.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
        .minimumSize(new Point(64, -1)).grab(true, true).build());
    // Create server view
    serverPage = new Composite(sourceStack, SWT.NONE);
    serverPage.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
    // Server target page; the listener gets both this panel and the tab, and the panel opens in
    // its connect view.
    tab.schemaView = new ConnectionInfoPanel(serverPage, new ConnectionSourceListener(this, tab), false);
    tab.schemaView.showConnectView();

    // Create target directory selector
    final Shell shell = this.getShell();
    // Opens a directory chooser that starts at the job's current path and returns the chosen path
    // (SWT returns null on cancel).
    final Supplier directoryRunnable = () -> {
      final DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SAVE);
      dialog.setText("Select Target Directory for Exported SQL Files");
      // trimToEmpty turns a null path into an empty one, so the dialog gets no null filter path.
      dialog.setFilterPath(StringUtils.trimToEmpty(model.job.getTargetDirectoryPath()));
      return dialog.open();
    };
    directoryPage = new Composite(sourceStack, SWT.NONE);
    directoryPage.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
    // Read once here; the last supplier passed to the field returns this starting value, not later
    // job changes.
    String targetDirectory = StringUtils.trimToEmpty(tab.job.getTargetDirectoryPath());
    // On a new value: store the path, clear any recorded invalid-path error, recompute the target
    // column's editing (it depends on whether the path is a directory), then save.
    directoryChooser = new TokenizedTextField(directoryPage, value -> {
      model.job.setTargetDirectoryPath((String) value);
      model.job.clearInvalidTargetPath();
      updateTargetEditing();
      model.saveOwnState();
    }, directoryRunnable, () -> targetDirectory);
    directoryChooser.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
    // Errors the field reports are recorded on the job as an invalid target path.
    directoryChooser.addInvalidListener(error -> model.job.setInvalidTargetPath(error));

    sourceTypeCombo.addSelectionListener(new ModeToggleListener(this,tab));
    Composite formatPanel = new Composite(sourceModePanel, SWT.NONE);
    formatPanel.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).spacing(5, 0).build());
    formatPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, true).build());
    Label formatLabel = new Label(formatPanel, SWT.NONE);
    formatLabel.setText("Type: ");
    // The same list backs formatCombo, which refreshFormat uses to map the job's format to a combo
    // index.
    formats = SqlFormat.availableMigrationExportFormats();
    formatCombo = new Combo(formatPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
    formatCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
    // Display names in list order, keeping the combo and formats aligned.
    formatCombo.setItems(
        formats.stream()
            .map(f -> f.getDisplayName())
            .toArray(String[]::new));
    formatCombo.addSelectionListener(new FormatSelectionListener(this,tab));

    SwtUtils.createSeparator(this);

    // Add the main more prominently used controls
    Composite buttonPanel = new Composite(this, SWT.NONE);
    buttonPanel.setLayoutData(LayoutDataBuilder.createDefault()
        .grab(true, false).build());
    buttonPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 5, 5).build());
    ToolBar topToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(buttonPanel);
    topToolbar.setLayoutData(LayoutDataBuilder.createDefault().build());

    ToolItem addToTableButton = new ToolItem(topToolbar, SWT.PUSH);
    addToTableButton.setImage(IconRegistry2.getIcon(GuiIcon.Add));
    addToTableButton.setText("Add export units");
    addToTableButton.setToolTipText("Add export units");
    // Adding units depends on a live source connection; the check below sets the starting state.
    addToTableButton.addSelectionListener(new ExportSelectionListener(this,tab));
    // Only enabled if connected to DB
    Connection3 sourceConnection = tab.getSourceConnection();
    addToTableButton.setEnabled(sourceConnection != null && sourceConnection.isConnected());
    tab.connectionSelector.addListener((conn) -> {
          // The drop zone can fire after this panel is gone, and setEnabled on a disposed ToolItem
          // throws in SWT.
          if (addToTableButton.isDisposed()) {
            return;
          }
          addToTableButton.setEnabled(conn != null && conn.isConnected());
        }
    );

    // Starts disabled; the table's selection listener enables it only while units are selected.
    ToolItem addBaseRelation = new ToolItem(topToolbar, SWT.PUSH);
    addBaseRelation.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
    addBaseRelation.setText("Mappings");
    addBaseRelation.setToolTipText("Edit relationship mappings");
    addBaseRelation.addSelectionListener(new ViewSelectionListener(this,tab));
    addBaseRelation.setEnabled(false);

    // Unlike its neighbours, this button stays enabled whatever the selection.
    ToolItem relTypeButton = new ToolItem(topToolbar, SWT.PUSH);
    relTypeButton.setImage(IconRegistry2.getIcon(GuiIcon.EditFieldType));
    relTypeButton.setText("Edit SQL types");
    relTypeButton.setToolTipText("Edit SQL types");
    relTypeButton.addSelectionListener(new ApplyMappingListener(this,tab));
    relTypeButton.setEnabled(true);

    // Starts disabled and follows the table selection, like the Mappings button.
    ToolItem removeFromTableButton = new ToolItem(topToolbar, SWT.PUSH);
    removeFromTableButton.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
    removeFromTableButton.setText("Remove");
    removeFromTableButton.setToolTipText("Remove export unit(s)");
    removeFromTableButton.addSelectionListener(new ParentActionListener(this,tab));
    removeFromTableButton.setEnabled(false);

    SwtUtils.createSeparator(this);

    Composite mapPanel = new Composite(this, SWT.NONE);
    mapPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
    mapPanel.setLayout(GridLayoutBuilder.withoutSpacing().build());

    Table table = (Table) WidgetFactory2.tableFactory.createWidget(mapPanel);
    // The viewer is stored on the tab; later listeners reach it through model.unitTable.
    tab.unitTable = new CheckboxTableViewer(table);
    tab.unitTable.setCheckStateProvider(new MappingCheckStateProvider(this,tab));
    // Checking a row sets the unit's included-in-job flag, then redraws the table and schedules a
    // model refresh.
    tab.unitTable.addCheckStateListener(event -> {
          ((ExportUnit) event.getElement()).setIncludedInJob(event.getChecked());
          model.unitTable.refresh();
          model.scheduleRefresh();
        }
    );

    // Columns are added in a fixed order (0 database, 1 collection, 2 target, 3 mapping, 4 drop
    // mode), and the TableColumnLayout below uses those indices.
    TableColumn column = new TableColumn(table, SWT.NONE);
    column.setText("Source database");
    TableViewerColumn databaseColumn = new TableViewerColumn(tab.unitTable, column);
    databaseColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(
        new StyledNodeLabelProvider(this,tab)));

    column = new TableColumn(table, SWT.NONE);
    column.setText("Source collection/view");
    TableViewerColumn collectionColumn = new TableViewerColumn(tab.unitTable, column);
    collectionColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(
        new StyledRowLabelProvider(this,tab)));

    column = new TableColumn(table, SWT.NONE);
    column.setText("Target file/database");
    // Kept as a field because its editing support is swapped when the target mode or directory
    // changes.
    this.targetColumn = new TableViewerColumn(tab.unitTable, column);
    this.targetColumn.setLabelProvider(new NameLabelProvider(this,tab));
    // Must run after targetColumn is assigned above, or the field would still be null.
    updateTargetEditing();

    column = new TableColumn(table, SWT.NONE);
    column.setText("Mapping");
    TableViewerColumn mappingColumn = new TableViewerColumn(tab.unitTable, column);
    mappingColumn.setLabelProvider(new ExportTableTextProvider(this,tab));

    // Add drop table control
    column = new TableColumn(table, SWT.NONE);
    column.setText("Drop Table Mode");
    // Kept as a field so refreshDropModes can redraw its viewer after resetting units.
    dropModeColumn = new TableViewerColumn(tab.unitTable, column);
    dropModeColumn.setLabelProvider(new DescriptionLabelProvider(this,tab));

    // Each of the five columns gets weight 1, so each takes one fifth of the table width.
    TableColumnLayout tableLayout = new TableColumnLayout();
    tableLayout.setColumnData(table.getColumn(0), new ColumnWeightData(1));
    tableLayout.setColumnData(table.getColumn(1), new ColumnWeightData(1));
    tableLayout.setColumnData(table.getColumn(2), new ColumnWeightData(1));
    tableLayout.setColumnData(table.getColumn(3), new ColumnWeightData(1));
    tableLayout.setColumnData(table.getColumn(4), new ColumnWeightData(1));
    // Replaces the grid layout set on mapPanel earlier, so the table's columns are sized by
    // weight.
    mapPanel.setLayout(tableLayout);

    // set up edit tracking
    databaseColumn.setEditingSupport(new ColumnEditingSupport(this,tab.unitTable, tab));
    collectionColumn.setEditingSupport(new ColumnEditingSupport(this,tab.unitTable, tab));
    mappingColumn.setEditingSupport(new ColumnEditingSupport(this,tab.unitTable, tab));
    dropModeColumn.setEditingSupport(new DropOptionEditor(this,tab.unitTable, tab));

    // Keyboard editing moves vertically between rows and cycles across cells within a row.
    TableViewerEditor.create(tab.unitTable, new ColumnEditorActivation(tab.unitTable),
        ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW);
    tab.unitTable.getTable().setHeaderVisible(true);

    //hide grid lines
    tab.unitTable.getTable().setLinesVisible(false);
    // The content provider casts its input to List, so setInput must receive a List.
    tab.unitTable.setContentProvider((IStructuredContentProvider) (o) -> ((List) o).toArray());
    // The table shows the job's own export unit list.
    tab.unitTable.setInput(tab.job.getExportUnits());
    // The context menu is attached to the table; RedoListener gets the menu and handles its show
    // and hide events.
    Menu aMenu = new Menu(table);
    table.setMenu(aMenu);
    aMenu.addMenuListener(new RedoListener(this,tab,aMenu));

    // Both selection-dependent buttons are enabled only while getSelectedUnits is non-empty.
    tab.unitTable.addSelectionChangedListener((e) -> {
          addBaseRelation.setEnabled(!model.getSelectedUnits().isEmpty());
          removeFromTableButton.setEnabled(!model.getSelectedUnits().isEmpty());
        }
    );
    ShortcutTable shortcutTable = new ShortcutTable();
    // The remove shortcut deletes through the tab, just like the Remove button's role; select-all
    // selects every table row.
    shortcutTable.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).setAction(() -> tab.deleteSelectedUnits());
    shortcutTable.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).setAction(() -> table.selectAll());
    ShortcutListeners.attachKeyListeners(tab.unitTable.getTable(), shortcutTable);
    setupDragAndDrop();
    // Syncs the mode combo, stack page, directory field and format combo with the job before first
    // display.
    refreshSourceView();

    // Kept in a local so the same Consumer instance is passed to both addListener and
    // removeListener.
    final Consumer<ExportParameter> onSettingChange = this::onSettingChanged;

    tab.job.addListener(onSettingChange);

    // for cleanup once the tab is closed
    this.addDisposeListener(e -> {
      model.job.removeListener(onSettingChange);
      // Disconnecting runs on a new thread, so dispose does not wait for it.
      Thread t = new Thread(() -> model.disconnect(false));
      t.start();
    });
  }

  /**
   * Routes one job change to the views it affects; a change in target mode also refreshes the
   * format, because refreshSourceView calls refreshFormat.
   */
  private void onSettingChanged(ExportParameter changed) {

    if (ExportParameter.ExportToServer.equals(changed)) {
      refreshSourceView();
    } else if (ExportParameter.TargetSqlFormat.equals(changed)) {
      refreshFormat();
      refreshDropModes();
    } else if (ExportParameter.Pylo.equals(changed)) {
      markAllUnitsChanged();
    }

    // Runs for every parameter, including ones with no branch above.
    model.scheduleRefresh();
  }

  /**
   * Picks the target column's editor from the job state: server mode with an SQL connection,
   * directory mode with an existing directory, or otherwise a fallback. For example, directory
   * mode with a path that is not a directory uses ColumnValueEditingSupport.
   */
  public void updateTargetEditing() {
    // The path is trimmed first, so surrounding spaces do not break the isDirectory check.
    File file = new File(StringUtils.trimToEmpty(model.job.getTargetDirectoryPath()));
    if (model.job.isExportToServer() && model.sqlConnection != null) {
      targetColumn.setEditingSupport(new UnitDeleteEditingSupport(this,model.unitTable));
    } else if (!model.job.isExportToServer() && file.isDirectory()) {
      targetColumn.setEditingSupport(new RemoveRowOperation(this,model.unitTable));
    } else {
      targetColumn.setEditingSupport(new ColumnValueEditingSupport(this,model.unitTable));
    }
  }

  private void refreshSourceView() {
    String dir = StringUtils.trimToEmpty(model.job.getTargetDirectoryPath());
    directoryChooser.setValue(dir);
    // Combo index 0 goes with serverPage and index 1 with directoryPage, matching the items set in
    // the constructor.
    if (model.job.isExportToServer()) {
      sourceTypeCombo.select(0);
      sourceStackLayout.topControl = serverPage;
    } else {
      sourceTypeCombo.select(1);
      sourceStackLayout.topControl = directoryPage;
    }
    // A StackLayout shows a new topControl only after a layout pass; passing true, true re-lays
    // out the children too.
    sourceStack.layout(true, true);
    // Labels are updated because the target column's text depends on the export mode.
    model.unitTable.refresh(true, false);

    refreshFormat();
  }

  /**
   * The format can be chosen only in directory mode; in server mode the combo stays disabled.
   */
  private void refreshFormat() {
    formatCombo.setEnabled(!model.job.isExportToServer());
    // indexOf gives -1 for a format missing from the list, and SWT's Combo.select ignores an index
    // out of range, leaving the selection as it was.
    int index = formats.indexOf(model.job.getTargetSqlFormat());
    formatCombo.select(index);
  }

  /**
   * Rebuilds the allowed drop modes from the current format and resets any unit whose mode is no
   * longer allowed. For example, a format with implicit cascade allows NO_DROP and DROP_CASCADE,
   * so a unit set to DROP falls back to NO_DROP.
   */
  private void refreshDropModes() {
    for (ExportUnit unit : model.job.getExportUnits()) {
      final DropMode current = unit.getMongoSchemaMapping().getDropTableMethod();
      final SqlFormat format = model.job.getTargetSqlFormat();
      final Set<DropMode> modes = new HashSet<>();
      modes.add(DropMode.NO_DROP);
      // Plain DROP is offered only when the format does not cascade implicitly.
      if (!format.isCascadeDropTableImplicitlySupported()) {
        modes.add(DropMode.DROP);
      }
      // DROP_CASCADE is offered when the format supports cascade either explicitly or implicitly.
      if (format.isCascadeDropTableExplicitlySupported() || format.isCascadeDropTableImplicitlySupported()) {
        modes.add(DropMode.DROP_CASCADE);
      }
      if (!modes.contains(current)) {
        // if the current mode isn't allowed, reset it.
        unit.getMongoSchemaMapping().setDropTableMethod(DropMode.NO_DROP);
      }
    }
    // One viewer refresh after the loop redraws all the reset drop mode cells.
    dropModeColumn.getViewer().refresh();
  }

  /**
   * Tells every open unit editor to refresh its mappings with the flag set to true.
   */
  private void markAllUnitsChanged() {

    for (UnitEditorDialog pane : (Collection<UnitEditorDialog>) model.openMappings.values()) {
      pane.refreshMappings(true);
    }
  }

  /**
   * Rows can be dragged and dropped within the table as text, with move as the only operation.
   */
  private void setupDragAndDrop() {
    Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};
    model.unitTable.addDragSupport(DND.DROP_MOVE, transferTypes, new MappingDragSourceListener(this));
    model.unitTable.addDropSupport(DND.DROP_MOVE, transferTypes, new TypeBreakdownLabelProvider(this,model.unitTable));

  }

  /**
   * Captures this view's state as a MainTabDescriptor built from this panel.
   */
  @Override
  public final AppState captureState() {
    return new MainTabDescriptor(this);
  }
}
