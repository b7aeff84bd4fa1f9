/*
 * Builds the main page of the SQL migration editor and stores its key widgets on the shared
 * MigrationFromSqlTab context, so other classes reach them through ctx. The constructor runs top
 * to bottom: header with source and target pickers, toolbar, unit table, then drag and drop, which
 * needs the table's viewer to exist. Check marks, inline edits, the context menu and the remove
 * shortcut act on the ImportConfig units and then refresh the viewer. ctx.job must be set before
 * construction, since the table input and the target listener read it.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.connection.ConnectionInfoPanel;
import app.utils.export.jsonimport.DropZone;
import app.utils.gui.ColumnEditorActivation;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.mongoimport.ImportConfig;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;

/**
 * Main tab of the SQL-to-MongoDB migration editor: a header with source and target connections, a
 * toolbar, and a checkbox table of import units bound to ctx.job.getImportUnits().
 */
public final class MigrationMainTab extends BaseComposite
{
	/**
	 * Shared editor context: this constructor fills its sourcePanel, sourceView, targetSelector,
	 * the three add items and unitViewer.
	 */
	final MigrationFromSqlTab ctx;
	
	private static final String TAB_ID = "MainTab";
	List auxItems;
	
	public MigrationMainTab (MigrationFromSqlTab ctx_, Composite parent,
			 int style)
	{
		super(parent, style);
		this.ctx = ctx_;
		
		setLayout(GridLayoutBuilder.fillDefaults().build());
		
		{
			// Two columns place the label beside the connection panel, and the buttons row below
			// spans both.
			ctx.sourcePanel = new Composite(this, 0);
			ctx.sourcePanel.setLayoutData(
					LayoutDataBuilder.fillDefaults()
					       .grab(true, false)
					       .create());
			ctx.sourcePanel.setLayout(GridLayoutBuilder.swtDefaults()
			                           .columns(2)
			                           .margins(5, 5, 5, 8)
			                           .spacing(SwtUtils.scaleX(5))
			                           .build());
			
			{
				Label label = new Label(ctx.sourcePanel, 0);
				label.setText("Source SQL connection:");
				label.setLayoutData(
						LayoutDataBuilder.fillDefaults()
						       .align(1, SWT.CENTER)
						       .create());
			}
			
			this.ctx.sourceView = new ConnectionInfoPanel(
					this.ctx.sourcePanel,
					new RedoListener(this, ctx));
			
			ctx.sourceView.setLayoutData(
					LayoutDataBuilder.fillDefaults()
					       .grab(true, true)
					       .align(4, SWT.CENTER)
					       .create());
			ctx.sourceView.showConnectView();
			
			{
				Composite buttons = new Composite(ctx.sourcePanel, 0);
				buttons.setLayout(GridLayoutBuilder.swtDefaults()
				                           .columns(2)
				                           .build());
				buttons.setLayoutData(
						LayoutDataBuilder.fillDefaults()
						       .span(2, 1)
						       .grab(true, true)
						       .align(4, SWT.FILL)
						       .create());
				
				this.ctx.targetSelector = DropZone.createNamed(
						buttons,
						"Target MongoDB connection",
						true);
				
				// A null connection means the target was cleared and resets the job's target id to
				// null; otherwise the id is taken from the connection. Either way
				// ctx.setConnection receives the same value and the title is refreshed.
				this.ctx.targetSelector.addListener(c ->
				{
					if (c == null)
					{
						ctx.job.setTargetConnectionId(null);
					}
					else ctx.job.setTargetConnectionId(c.getId());
					ctx.setConnection(c);
					ctx.refreshTitle2();
				});
			}
		}
		
		SwtUtils.createSeparator(this);
		
		// Declared final outside the toolbar block so the table's selection listener, created
		// further down, can enable and disable these two buttons.
		final ToolItem EXTERN_BTN;
		final ToolItem BTN_5;
		{
			Composite toolbar = new Composite(this, 0);
			toolbar.setLayoutData(
					LayoutDataBuilder.fillDefaults()
					       .grab(true, false)
					       .create());
			toolbar.setLayout(GridLayoutBuilder.swtDefaults()
			                           .margins(5, 5, 5, 5)
			                           .build());
			ToolBar tools = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbar);
			tools.setLayoutData(
					LayoutDataBuilder.fillDefaults()
					       .create());
			
			// Kept on ctx so code outside this constructor can change their enabled state later;
			// here the add items start enabled only if ctx.sqlConnection is already non-null.
			ctx.addFromTableItem = new ToolItem(tools, SWT.PUSH);
			ctx.addFromTableItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
			ctx.addFromTableItem.setText("Add from source table");
			ctx.addFromTableItem.setToolTipText("Add from source table");
			ctx.addFromTableItem.addSelectionListener(
					new ToolbarSelectionListener(this, ctx));
			ctx.addFromTableItem.setEnabled(ctx.sqlConnection != null);
			
			ctx.addFromQueryItem = new ToolItem(tools, SWT.PUSH);
			ctx.addFromQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
			ctx.addFromQueryItem.setText("Add from custom SQL query");
			ctx.addFromQueryItem.setToolTipText("Add from custom SQL query");
			ctx.addFromQueryItem.addSelectionListener(
					new RefreshSelectionAdapter(this, ctx));
			ctx.addFromQueryItem.setEnabled(ctx.sqlConnection != null);
			
			ctx.addFromHackoladeItem = new ToolItem(tools, SWT.PUSH);
			ctx.addFromHackoladeItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
			ctx.addFromHackoladeItem.setText("Add from Hackolade file");
			ctx.addFromHackoladeItem.setToolTipText("Add from Hackolade file");
			ctx.addFromHackoladeItem.addSelectionListener(
					new ExportSelectionListener(this, ctx));
			ctx.addFromHackoladeItem.setEnabled(ctx.sqlConnection != null);
			
			new ToolItem(tools, SWT.SEPARATOR);
			
			EXTERN_BTN = new ToolItem(
					tools, SWT.PUSH);
			EXTERN_BTN.setImage(IconRegistry2.getIcon(
					GuiIcon.Edit));
			EXTERN_BTN.setText("Mappings");
			EXTERN_BTN.setToolTipText("Edit relationship mappings");
			EXTERN_BTN.addSelectionListener(
					new EditMappingsListener(this, ctx));
			// Mappings and Remove start disabled; the table's selection listener enables them once
			// any unit is selected.
			EXTERN_BTN.setEnabled(false);
			
			BTN_5 = new ToolItem(tools, SWT.PUSH);
			BTN_5.setImage(IconRegistry2.getIcon(
					GuiIcon.Delete));
			BTN_5.setText("Remove");
			BTN_5.setToolTipText("Remove import unit(s)");
			BTN_5.addSelectionListener(
					new InvokeSelectionListener(this, ctx));
			BTN_5.setEnabled(false);
		}
		
		SwtUtils.createSeparator(this);
		
		{
			Composite tableComp = new Composite(this, 0);
			tableComp.setLayoutData(
					LayoutDataBuilder.fillDefaults()
					       .grab(true, true)
					       .create());
			
			Table table = (Table) WidgetFactory2.tableFactory.createWidget(tableComp);
			// CheckedStateProvider decides which rows show a check. Toggling one writes
			// setIncludedInJob on that ImportConfig, then refreshes the viewer and the title so
			// labels follow the new state.
			ctx.unitViewer = new CheckboxTableViewer(
							table);
			ctx.unitViewer.setCheckStateProvider(
					new CheckedStateProvider(this, ctx));
			ctx.unitViewer.addCheckStateListener(e ->
			{
				((ImportConfig) e.getElement())
						.setIncludedInJob(
								e.getChecked());
				ctx.unitViewer.refresh();
				ctx.refreshTitle2();
			});
			
			int i = 0;
			
			TableColumn col_1 = new TableColumn(table, i);
			col_1.setText("Source table / query");
			TableViewerColumn colView_1 =
					new TableViewerColumn(
							this.ctx.unitViewer, col_1);
			colView_1.setLabelProvider(
					new TableLabelProvider(this, ctx));
			
			TableColumn col_2 = new TableColumn(table, i);
			col_2.setText("Target database");
			TableViewerColumn colView_2 =
					new TableViewerColumn(ctx.unitViewer, col_2);
			colView_2.setLabelProvider(
					new TargetDatabaseLabelProvider(this, ctx));
			
			TableColumn col_3 = new TableColumn(table, i);
			col_3.setText("Target collection");
			TableViewerColumn colView_3 =
					new TableViewerColumn(ctx.unitViewer, col_3);
			colView_3.setLabelProvider(
					new TextLabelProvider(this, ctx));
			
			TableColumn col_4 = new TableColumn(table, i);
			col_4.setText("Insertion mode");
			TableViewerColumn colView_4 =
					new TableViewerColumn(ctx.unitViewer, col_4);
			colView_4.setLabelProvider(
					new DescriptionLabelProvider(this, ctx));
			
			// Equal weights of 1 split the table width into four equal columns that resize with
			// the composite: at 800 pixels wide each column gets about 200.
			TableColumnLayout tableLayout =
					new TableColumnLayout();
			tableLayout.setColumnData(col_1,
					new ColumnWeightData(1));
			tableLayout.setColumnData(col_2,
					new ColumnWeightData(1));
			tableLayout.setColumnData(col_3,
					new ColumnWeightData(1));
			tableLayout.setColumnData(col_4,
					new ColumnWeightData(1));
			tableComp.setLayout(tableLayout);
			
			// Editing support is attached in the same column order as the labels: source, target
			// database, target collection and insertion mode.
			colView_1.setEditingSupport(
					new ViewerRefreshAdapter(this, ctx.unitViewer, ctx));
			colView_2.setEditingSupport(
					new DatabaseNameEditingSupport(this, ctx.unitViewer, ctx));
			colView_3.setEditingSupport(
					new CollectionNameEditingSupport(this, ctx.unitViewer, ctx));
			colView_4.setEditingSupport(
					new ExportModeEditingSupport(this, ctx.unitViewer, ctx));
			
			// Inline editing starts only on the events that ColumnEditorActivation accepts.
			TableViewerEditor.create(ctx.unitViewer,
					new ColumnEditorActivation(ctx.unitViewer),
					40);
			
			ctx.unitViewer.getTable().setHeaderVisible(true);
			ctx.unitViewer.getTable().setLinesVisible(false);
			
			// Without this, the tooltip text supplied by the column label providers would not be
			// shown.
			ColumnViewerToolTipSupport.enableFor(
					ctx.unitViewer);
			
			// The input must be a List; each element, an ImportConfig unit, becomes one row in
			// list order.
			ctx.unitViewer.setContentProvider(
					(IStructuredContentProvider) t -> ((List<?>) t).toArray());
			
			ctx.unitViewer.setInput(
					ctx.job.getImportUnits());
			
			Table rawTable = ctx.unitViewer.getTable();
			// The menu starts empty; TableMenuListener rebuilds its items each time it is shown.
			Menu menu = new Menu(rawTable);
			rawTable.setMenu(menu);
			menu.addMenuListener(new TableMenuListener(this, ctx, menu));
			
			// Both buttons follow the selection: one or more selected units enable them, and an
			// empty selection disables them.
			ctx.unitViewer.addSelectionChangedListener(e -> 
			{
				EXTERN_BTN.setEnabled(!ctx.getSelectedUnits().isEmpty());
				BTN_5.setEnabled(!ctx.getSelectedUnits().isEmpty());
			});
			
			// The remove shortcut is attached to the table itself, so it acts on key presses there
			// and deletes the selected units.
			ShortcutTable keyBindings = new ShortcutTable();
			
			keyBindings.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).setAction(
				() -> ctx.deleteSelectedUnits());
			
			ShortcutListeners.attachKeyListeners(ctx.unitViewer.getTable(), keyBindings);
		}
		
		// Must come after unitViewer is created, because drag and drop are attached to it.
		setupDragDrop();
	}
	
	private void setupDragDrop ()
	{
		// Drag and drop both use text transfer with move only; DragListener provides the drag side
		// and TableDropAdapter handles drops on the same viewer.
		Transfer[] transfers = {TextTransfer.getInstance()};
		ctx.unitViewer.addDragSupport(DND.DROP_MOVE,
				transfers, new DragListener(this));
		ctx.unitViewer.addDropSupport(DND.DROP_MOVE,
				transfers,	new TableDropAdapter(this, ctx.unitViewer));
	}
	
	/**
	 * Saved state is a MainTabDescriptor built from this tab.
	 */
	@Override
	public final AppState captureState ()
	{
		return new MainTabDescriptor(this);
	}
}
