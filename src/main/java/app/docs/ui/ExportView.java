/*
 * Displays one AnalysisResult in three stacked parts. The top holds a query/sort bar with a
 * summary line. The middle is a sash with a three-column field tree (fields, probability, type)
 * and a SchemaExplorerPanel graph. The bottom is a status bar with the reconnect button and
 * timing. showResult is the entry point: it stores the result, fills the texts, passes the result
 * and its connection to the tab, and sets the tree input with the root selected. Item actions from
 * the keyboard shortcut, the context menu or listeners go through runWhenConnected, which first
 * offers a reconnect when the result's source is detached.
 */
package app.docs.ui;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.AppWindow;
import app.document2.DocumentSelection;
import app.chart.data.AnalysisResult;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.ui.panel.SchemaExplorerPanel;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FutureUtils;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ServerIcons;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.ExecutionContext;

public class ExportView extends Composite
{
	Tree					tree;
	TreeViewer				treeViewer;
	Menu					contextMenu;
	private				SchemaTreeContentProvider contentProvider;
	AnalysisTab			controller;
	private Label			timeLabel;
	Font			font=null;
	/**
	 * Stays null until showResult. While it is null, the keyboard shortcut is disabled and
	 * reconnect returns at once.
	 */
	AnalysisResult			result=null;
	private Text queryText;
	private Label statusLabel;
	/**
	 * Set once a reconnect is confirmed and cleared in its completion callback, so a second click
	 * cannot open another reconnect dialog meanwhile.
	 */
	private boolean		reconnecting=false;
	protected ToolItem		reconnectItem;
	protected Text			sortText;
	protected Label			summaryLabel;
	SchemaExplorerPanel		graphPanel;
	private Composite		toolbarComposite;
	private Composite		queryComposite;
	/**
	 * Last expand and collapse events of the tree; a double click arriving with either is the one
	 * that toggled the item and opens nothing.
	 */
	Event lastExpand,
		lastCollapse;
	ExportView(AnalysisTab controller)
	{
		super(controller.stackHost,SWT.NONE);
		this.controller=controller;
		addFocusListener(this.controller.focusHandler);
		// The grid has a single column, so the query panel, the sash and the toolbar stack top to
		// bottom in the order they are created below.
		GridLayout gridLayout=GridLayoutBuilder.withoutSpacing()
				.margins(8,8,5,8)
				.build();
		setLayout(gridLayout);
		buildQueryPanel();
		final ResizableSashForm sash=new ResizableSashForm(this,SWT.NONE);
		sash.setLayoutData(
			LayoutDataBuilder.createDefault().grab(true,true).build()
		);
		final Composite treeHolder=new Composite(sash,SWT.NONE);
		tree=(Tree)WidgetFactory2.treeFactory.createWidget(treeHolder);
		tree.addFocusListener(controller.focusHandler);
		final TreeColumn columnField=new TreeColumn(tree,SWT.NONE);
		columnField.setText("Fields");
		final TreeColumn columnProbability=new TreeColumn(tree,SWT.NONE);
		columnProbability.setText("Global Probability");
		final TreeColumn columnType=new TreeColumn(tree,SWT.NONE);
		columnType.setText("Type");
		
		// The weights share the tree width in the ratio 20:15:12. For example, 470 pixels splits
		// into 200, 150 and 120.
		final TreeColumnLayout layout=new TreeColumnLayout();	
		layout.setColumnData(columnField,new ColumnWeightData(20));
		layout.setColumnData(columnProbability,new ColumnWeightData(15));
		layout.setColumnData(columnType,new ColumnWeightData(12));
		treeHolder.setLayout(layout);
		contextMenu=new Menu(tree);
		tree.setMenu(contextMenu);
		contextMenu.addMenuListener(new ContextMenuBuilder(this));
	    // Plain key presses are matched against this table. The action runs only once a result is
	    // shown and then acts like choosing the selected node.
	    final ShortcutTable table=new ShortcutTable();
	    table.newBuilder(ShortcutBinder.plainKeyMatcher())
	    	.when(()->result!=null)
	    	.perform(this::onItemSelected);
		tree.addKeyListener(ShortcutListeners.keyListener(table));
		tree.addFocusListener(new FocusSyncListener(this));	    
	    tree.addSelectionListener(new TreeSelectionListener(this));
	    tree.addListener(SWT.Collapse,event->{
	    	lastCollapse=event;
	    });
	    tree.addListener(SWT.Expand,event->{
	    	lastExpand=event;
	    });
	    tree.addMouseListener(new DoubleClickHandler(this));
	    treeViewer=new TreeViewer(tree);
	    if(Platform2.isWindows())
	    	tree.addListener(SWT.MeasureItem,new NoOpListener(this));
		final TreeViewerColumn tvcField=new TreeViewerColumn(treeViewer,columnField);
		final TreeViewerColumn tvcProbability=new TreeViewerColumn(treeViewer,columnProbability);
		final TreeViewerColumn tvcType=new TreeViewerColumn(treeViewer,columnType);
	    contentProvider=new SchemaTreeContentProvider();
	    treeViewer.setContentProvider(contentProvider);
		tvcField.setLabelProvider(new SchemaLabelProvider(this));
		tvcProbability.setLabelProvider(new TextLabelProvider(this));
		tvcType.setLabelProvider(new NodeLabelProvider(this));
		// The graph is the sash's second child, so the 40/60 weights give the tree 40% and the
		// graph 60%.
		graphPanel=new SchemaExplorerPanel(
			sash,SWT.NONE,new ProjectionGroup(this)
		);
		buildToolbar();
	    addDisposeListener(new HoverTipDisposer(this));
	    sash.setWeights(new int[]{40,60});
	    // The sash width goes through scaleY so its 8 units grow with display scaling.
	    sash.setSashWidth(SwtUtils.scaleY(8));
	    SwtUtils.restoreSashWeights(
	    	SwtUtils.getRootShell(getShell()),
	    	"SchemaExplorer.ResultPage.sash.",
	    	sash
	    );
	}
	/**
	 * Depth-first search by identity. It first looks for an item on this level whose data is the
	 * same node object, and only then recurses into each item's children. An empty array or a node
	 * that is not found gives an empty Optional.
	 */
	private Optional findItem(TreeItem[] treeItems,DataNode node)
	{
		TreeItem item=
			Arrays
				.stream(treeItems)
				.filter(v->v.getData()==node)
				.findFirst()
				.orElse(null);
		if(item!=null)
			return Optional.of(item);
		return Arrays
			.stream(treeItems)
			.map(v->findItem(v.getItems(),node))
			.filter(v->v.isPresent())
			.map(v->v.get())
			.findAny();
	}
	/**
	 * Tri-state result: null when the tab has no connection, TRUE only when the connection's flag
	 * for the database and collection is Boolean.TRUE, otherwise FALSE (including a null flag).
	 */
	public Boolean checkReadAccess(String db,String coll)
	{
		final Connection3 connection=controller.getConnection();
		if(connection==null)
			return null;
		return Boolean.TRUE.equals(connection.getFlag(db,coll));
	}
	/**
	 * Same tri-state rule as checkReadAccess, applied to isClustered for the database and
	 * collection.
	 */
	public Boolean checkWriteAccess(String db,String coll)
	{
		final Connection3 connection=controller.getConnection();
		if(connection==null)
			return null;
		final boolean ret=Boolean.TRUE.equals(connection.isClustered(db,coll));
		return ret;
	}
	protected void buildQueryPanel()
	{
		// The three columns hold the Query label and its text spanning two cells on the first row,
		// then the Sort label, sort text and summary label on the second row.
		queryComposite=new Composite(this,SWT.NONE);
		queryComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true,false).build());
		queryComposite.setLayout(
			GridLayoutBuilder.withPlatformSpacing().columns(3).margins(0,0,0,10).build()
		);
		final Label queryLabel=new Label(queryComposite,SWT.NONE);
		queryLabel.setText("Query:");
		queryLabel.setLayoutData(
			LayoutDataBuilder.create()
				.alignment(SWT.FILL,SWT.CENTER)
				.grab(false,false)
				.build()
		);
		queryText=(Text)WidgetFactory2.textFactory.createWidget(queryComposite);
		queryText.setLayoutData(								
			LayoutDataBuilder.create()
				.alignment(SWT.FILL,SWT.CENTER)
				.span(2,1)
				.grab(true,false)
				.build()
		);
		queryText.addFocusListener(new FocusGainedListener(this));
		final Label sortLabel=new Label(queryComposite,SWT.NONE);
		sortLabel.setText("Sort:");
		sortLabel.setLayoutData(
			LayoutDataBuilder.create()
				.alignment(SWT.FILL,SWT.CENTER)
				.grab(false,false)
				.build()
		);
		sortText=(Text)WidgetFactory2.textFactory.createWidget(queryComposite);
		sortText.setLayoutData(
			LayoutDataBuilder.create()
				.alignment(SWT.FILL,SWT.CENTER)
				.grab(true,false)
				.build()
		);
		sortText.addFocusListener(new ExportViewFocusListener(this));
		summaryLabel=new Label(queryComposite,SWT.NONE);
		summaryLabel.setLayoutData(
			LayoutDataBuilder.create()
				.alignment(SWT.FILL,SWT.CENTER)
				.grab(false,false)
				.build()
		);
	}
	private void buildToolbar()
	{
		final Composite	statusComposite=new Composite(this,SWT.NONE);
		statusComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true,false).build());
		statusComposite.setLayout(GridLayoutBuilder.withoutSpacing().margins(0,0,8,0).build());
		// The reconnect item's icon is set at once from the tab's current connection, which may be
		// null.
		toolbarComposite=SwtUtils.createBorderedComposite(statusComposite,5,true,true,true,true);
		final ToolBar toolBar=(ToolBar)WidgetFactory2.toolBarFactory.createWidget(toolbarComposite);
		reconnectItem=new ToolItem(toolBar,SWT.NONE);
		reconnectItem.setToolTipText("Reconnect");
		reconnectItem.addSelectionListener(new ReconnectSelectionListener(this)); 
		updateReconnectIcon(controller.getConnection());
		statusLabel=new Label(toolbarComposite,SWT.NONE);
		statusLabel.setLayoutData(
			LayoutDataBuilder.create()
				.alignment(SWT.FILL,SWT.CENTER)
				.grab(true,false)
				.build()
		);
		statusLabel.addMouseListener(new DoubleClickListener(this));	
        SwtUtils.createVerticalSeparator(
				toolbarComposite,
				LayoutDataBuilder.createDefault()
					.size(8,16)
					.alignment(SWT.CENTER,SWT.CENTER)
					.grab(false,false)
					.build()
			);
        final Label l = new Label(toolbarComposite,SWT.NONE);
        l.setImage(IconRegistry2.getIcon(GuiIcon.ExecutionTime));
		timeLabel=new Label(toolbarComposite,SWT.NONE);
		timeLabel.setLayoutData(
			LayoutDataBuilder.create()
				.alignment(SWT.FILL,SWT.CENTER)
				.grab(false,false)
				.build()
		);
	}
	/**
	 * With a connection, the icon reflects the read-only lock only when that feature is enabled.
	 * Without a connection, the generic server icon is used.
	 */
	public void updateReconnectIcon(Connection3 connection)
	{
		if(connection!=null)
		{
			reconnectItem.setImage(
				ServerIcons.getServerIcon(
					AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) &&
					connection.getInfo().isReadOnlyLocked()
				)
			);
		}else
			reconnectItem.setImage(IconRegistry2.getIcon(GuiIcon.Server));
	}
	/**
	 * The returned future completes with the new connection, or with null when there is no result,
	 * a reconnect is already running or the user cancels. Otherwise the button is disabled and the
	 * manager connects by the result's uuid, setting the future from its callback.
	 */
	final ListenableFuture reconnect()
	{
		if(result==null)
			return Futures.immediateFuture(null);
		if(reconnecting)
			return Futures.immediateFuture(null);
		SettableFuture ret=SettableFuture.create();
		if(
			!MessageDialogs.confirmOkCancel(
				getShell(),
				"Reconnect to server",
				"Reconnect to "+result.getSourceName()+" ?"
			)
		){
			ret.set(null);
			return ret;
		};
		reconnecting=true;
		reconnectItem.setEnabled(false);
		final ConnectionManager2 manager=controller
			.parentTab
			.getConnectionManager();
		manager.connectById(
			result.getUuid(),
			getShell(),
			(previous,connection)->ret.set(connection)
		);
		// Runs when the future succeeds. Button and flag are restored only while the view exists.
		// A null connection or client reports failure. Otherwise the result's source is attached
		// to the new connection and success is reported. The status line is refreshed in both
		// cases.
		FutureUtils.addSuccessCallback(
			ret,
			(Consumer<Connection3>)(connection)->{
				ret.set(connection);
				if(isDisposed())
					return;
				reconnectItem.setEnabled(true);
				reconnecting=false;
				if(connection==null || connection.getClient() ==null)
					MessageDialogs.showInformation(
						getShell(),
						"Reconnect failed",
						"Could not reconnect to "+(
							connection==null
							 ? "server"
							 : connection.describe()
						)
					);
				else
				{
					controller.redraw();
					result.getSource().attach(
						controller.parentTab.getConnectionManager(),connection,false
					);
					MessageDialogs.showInformation(
						getShell(),
						"Reconnect done",
						"Successfully connected to "+connection.describe()
					);
				};
				updateStatus();
			}			
		);
		return ret;
	}
	/**
	 * For an ExampleValue, the root gives "View" or "Collection" depending on hasSecureValue.
	 * Other values give MULTIPLE for more than one child, the child's type for exactly one, and an
	 * empty string for none. A FieldNode gives its type name, for example "String" becomes
	 * "Elements: String" when in an array summary. Any other object gives an empty string.
	 */
	final String getTypeLabel(Object v)
	{
		String ret="";
		if(v instanceof ExampleValue)
		{
			final ExampleValue stat=(ExampleValue)v;
			final Collection<FieldNode> list=stat.getChildren();
			if(stat.isRoot())
				ret=result.getSource().hasSecureValue()
					? "View"
					: "Collection";
			else 
			{
				if(list.size()>1)
					ret=FieldType.MULTIPLE.toString();
				else if(list.size()==1)
					ret=list.iterator().next().getType().toString();
			};
		}else if(v instanceof FieldNode)
		{
			final FieldNode node=(FieldNode)v;
			ret=node.getTypeName();
			if(node.isInArraySummary())
				ret="Elements: "+ret;
	    }
		return ret;
	}
	void runSelectedAction(DataNode item,Optional field)
	{
		// The context is taken now, because the job may run later from asyncExec after a
		// reconnect.
		final ExecutionContext ctx=ExecutionContext.getHost(getShell());
		if(item!=null)
			runWhenConnected(
				()->controller.parentTab.runSelectedAction(
					result,item,field,ctx
				)
			);
	}
	final void showFieldDetails(ExampleValue item)
	{
		final ExecutionContext ctx=ExecutionContext.getHost(getShell());
		if(item!=null)
			runWhenConnected(()->{
				controller.parentTab.runDocumentationAction(result,item,ctx);
			});
	}
	/**
	 * Expects result to be set. If the source is attached, the job runs immediately. Otherwise a
	 * reconnect is offered, and only a non-null connection schedules the job on the UI thread, so
	 * a cancel or failure drops it.
	 */
	private void runWhenConnected(Runnable job)
	{
		if(result.getSource().getSource().isPresent())
			job.run();
		else FutureUtils.addSuccessCallback(
			reconnect(),
			o->{
				if(o!=null)
					getDisplay().asyncExec(job);
			}
		);
	}
	// runs the default action on the selected node, or on the root when nothing suitable is selected
	void onItemSelected()
	{
		DataNode item=null;
		final TreeItem[] selection=tree.getSelection();
		if(selection.length>0)
		{
			// Only the first selected item counts, and data that is not a DataNode is ignored.
			final Object data=selection[0].getData();
			if(data instanceof DataNode)
				item=(DataNode)data;
		}
		if(item==null && result!=null)
			item=result.root;
		// Optional.empty means the action targets the whole node rather than a specific field.
		runSelectedAction(item,Optional.empty());
	}
	void openDocumentation()
	{
		new DocumentDialog(getShell(),controller.parentTab,result).open();
	}
	public void showResult(AnalysisResult result)
	{
		this.result=result;
		// Each field falls back to an empty string when the source has no URL or note.
		queryText.setText(result.getSource().getUrl().orElse(""));
		sortText.setText(result.getSource().getNote().orElse(""));
		final DocumentSelection selection=result.getMode();
		String txt="";
		// The first matching case wins: compressed, then strict, then the selection mode. For
		// example, FIRST_DOCS with 1500 nodes reads "Analyzed first 1,500 documents", while 1 or 0
		// nodes reads "Analyzed first document". A mode not listed leaves the text empty.
		if(result.isCompressed())
			txt="An error occurred";
		else if(result.isStrict())
			txt="Partial results";
		else if(selection==DocumentSelection.ALL_DOCS)
			txt="Analyzed all "+
				NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount())+
				" documents";
		else if(selection==DocumentSelection.FIRST_DOCS)
			txt="Analyzed first "+
				(
					result.getNodeCount()>1
					 ? NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount())+" documents"
					 : "document"
				);
		else if(selection==DocumentSelection.LAST_DOCS)
			txt="Analyzed last "+
					(
						result.getNodeCount()>1
						 ? NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount())+" documents"
						 : "document"
					);
		else if(selection==DocumentSelection.RANDOM_DOCS)
			txt="Analyzed "+
					(
						result.getNodeCount()>1
						 ? NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount())+" randomly sampled documents"
						 : "document"
					);
		// The suffix is added in every case, including after the error and partial texts.
		txt+=
			" (array elements "+
			(result.isIncludeHidden()
				 ? "omitted"
				 : "included")+
			")";
		summaryLabel.setText(txt);
		// The connection is looked up in the application-wide manager by the result's uuid, and
		// whatever is found is handed to the tab.
		final Connection3 connection=AppWindow.getInstance().getConnectionManager().findConnection(result.getUuid());
		controller.replaceResult(result,connection);
		// In "%1s" and "%2s" the digits are minimum widths, not argument indexes, so the end time
		// and the duration simply appear in order.
		final String time=String.format(
			"%1s (%2s)",
			result.formatEndTime(),
			TextUtils2.formatDuration(result.getDurationMillis(),true)
		);
		timeLabel.setText(time);
		// Both bars are laid out again because their label texts have just changed length.
		queryComposite.layout(true,true);
		toolbarComposite.layout(true, true);
		treeViewer.setInput(result);
		// The root is selected and revealed, then expanded one level so its top-level fields are
		// visible.
		final StructuredSelection selectedNode=new StructuredSelection(result.root);
	    treeViewer.setSelection(selectedNode,true);
		treeViewer.expandToLevel(result.root,1);
		graphPanel.setSchema(result);
		updateStatus();
	}
	/**
	 * Redraws the tree from the current result and updates the connection status.
	 */
	void refreshContent()
	{
		if(isDisposed())
			return;
		treeViewer.refresh();
		updateStatus();
	}
	void updateStatus()
	{
		if(isDisposed())
			return;
		// Shows the connected text only when a connection exists and reports itself connected.
		String text="Not connected - click server button to the left";
		if(controller.getConnection()!=null && controller.getConnection().isConnected())
			text="Connected to "+controller.getConnection().describe();
		statusLabel.setText(text);
	}
	public Text getQueryText() {
		return queryText;
	}
	public Text getSortText() {
		return sortText;
	}
	
}
