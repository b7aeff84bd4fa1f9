/*
 * Toolbar page for an export unit whose source is an aggregation query. It offers editing,
 * bookmarks, copying, pasting and a pipeline panel that shows the pipeline, options and variables.
 * buildUi creates the widgets and caches the AggregationQuerySource; update re-syncs the panel and
 * the enablement of the toolbar items with the current source. Queries arrive through loadQuery,
 * either from the bookmark menu or from the query-history dialog. After parsing, loadQuery writes
 * the query into the source and fires the change listener.
 */
package t3.utils.export.csvoptions;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.LoadFileItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.actions.SavedQueryLoader;
import t3.eldanex.gui.actions.Refreshable;
import t3.eldanex.gui.aggregation.AggregationQueryContext;
import t3.eldanex.gui.aggregation.ErrorDialog;
import t3.utils.findquery.QueryHistory;
import t3.utils.history.QueryController;
import t3.utils.history.TabType;
import t3.utils.history.ToolbarMode;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.PipelinePanel;
import app.utils.ScriptType;
import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.task.ExportItem;

public class QueryEditorToolbarPage extends ExportSourceComposite implements Refreshable, SavedQueryLoader{
	
	/**
	 * The bookmark item gets notifyChanged and refreshContent as callbacks, plus a loader that
	 * pastes the chosen entry through loadQuery.
	 */
	private LoadFileItem bookmarkMenu;
	PipelinePanel paramsPanel;
	private ToolItem openEditorItem;
	private ToolItem pasteItem;
	/**
	 * Set only in buildUi; notifyChanged and refreshContent check it for null, so they do nothing
	 * before the UI is built.
	 */
	AggregationQuerySource exportUnit;
	
	public QueryEditorToolbarPage(Composite parent, int style, ExportItem unit, Runnable recalculatePreviewLayout){
		super(parent, style, unit, recalculatePreviewLayout);
		
	}
	
	protected void buildUi(){
		// Assumes the unit's source is an AggregationQuerySource; any other source type makes this
		// cast throw.
		exportUnit = (AggregationQuerySource)source.getSource();
		// Editing, bookmarks and paste need a connection, so they start disabled when the source
		// has none. Copy is always enabled.
		boolean enabled = exportUnit.getConnection()!=null;
		ToolBar bsonToolbar = (ToolBar)WidgetFactory2.toolBarFactory.createToolBar(this);
		openEditorItem = new ToolItem(bsonToolbar, SWT.PUSH);
		openEditorItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
		openEditorItem.setText("Open editor");
		openEditorItem.setEnabled(enabled);
    	SwtUtils.getToolBarSections(bsonToolbar);
    	bookmarkMenu = new LoadFileItem(bsonToolbar, ResourceRegistry.quaternary, this::notifyChanged,  this::refreshContent, entry -> loadQuery(exportUnit.getConnectionId(), entry.toString()));
    	bookmarkMenu.setEnabled(enabled);
		
		
		ToolItem copyItem = new ToolItem(bsonToolbar, SWT.PUSH);
		copyItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
		copyItem.setText("Copy to clipboard");
		copyItem.addSelectionListener(new CopyQueryListener(this));
		
		pasteItem = new ToolItem(bsonToolbar, SWT.PUSH);
		pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
		pasteItem.setText("Paste from clipboard");
		pasteItem.setEnabled(enabled);
		pasteItem.addSelectionListener(new AggregationQueryListener(this));
        paramsPanel = new PipelinePanel(this);
        paramsPanel.showResult(exportUnit.getPipeline(), exportUnit.getOptions(), exportUnit.getVariables());
        openEditorItem.addSelectionListener(new EditAggregationListener(this));
		
		
	}
	
	/**
	 * Re-reads the source rather than using the cached exportUnit, so a source that was replaced
	 * since buildUi is still displayed correctly.
	 */
	public void update(){
		AggregationQuerySource unit = (AggregationQuerySource)source.getSource();
		boolean clear = unit.getConnection()!=null;
		paramsPanel.showResult(unit.getPipeline(), unit.getOptions(), unit.getVariables());
		openEditorItem.setEnabled(clear);
		bookmarkMenu.setEnabled(clear);
		pasteItem.setEnabled(clear);
		
	}

	@Override
	public int getItemCount() {
		return 280;
	}
	
	/**
	 * The import proceeds only if the EXPORT_AGGREGATION_QUERY feature check passes; otherwise it
	 * returns without importing.
	 */
	protected void importFile(ExportSource unit){
		if(!AppInfo.checkFeature(getShell(), AppFeature.EXPORT_AGGREGATION_QUERY))return;
		super.importFile(unit);
	}
	
	/**
	 * Copies the source's generated script to the clipboard.
	 */
	public void refresh(){
		Clipboard2.copyText(((AggregationQuerySource)source.getSource()).buildScript());
	}

	/**
	 * Parses the text into an aggregate query, and a null result is treated like a syntax error.
	 * Every failure ends in the error dialog, which shows the raw text, and leaves the source
	 * unchanged.
	 */
	public void loadQuery(UUID activeProfileId, String queryText) {
        
		try {
			AggregationQueryContext context = new AggregationQueryContext(queryText);
			AggregateQuery aggregationSchema= context.createQuery(false);
			if(aggregationSchema==null){
				throw new Exception();
			}
			String targetCollection = source.getSource().getCollectionName();
			PasteResolution pasteChoice = confirmPaste(activeProfileId, aggregationSchema.getCollectionName());
			// SWITCH adopts the collection named in the pasted query, CANCEL aborts before
			// anything is written, and any other choice keeps the current collection.
			switch(pasteChoice){
				case SWITCH:
					targetCollection = aggregationSchema.getCollectionName();
				break;
				case CANCEL:
					return;
			}
			// Every source field is written before the panel redraws and the change listener
			// fires, so listeners see a complete query.
			AggregationQuerySource aggregationUnit = (AggregationQuerySource)source.getSource();
			aggregationUnit.setCollectionName(targetCollection);
			aggregationUnit.setPipeline(aggregationSchema.getPipeline());
			aggregationUnit.setOptions(aggregationSchema.getOptions());
			aggregationUnit.setVariables(aggregationSchema.getHint());
			paramsPanel.showResult(aggregationUnit.getPipeline(), aggregationUnit.getOptions(), aggregationUnit.getVariables());
			changeListener.run();
        } catch (Exception x) {
        	 new ErrorDialog(SwtUtils.getDisplay().getActiveShell(), "Failed to paste", "Failed to paste query\n\nSyntax Error:\n"+x, queryText).open();
        }
	}

	@Override
	public ScriptType getCollection() {
		return ScriptType.AGGREGATION_SCRIPT;
	}
	
	/**
	 * Opens the bookmark and history dialog only when the saved-queries feature is available. A
	 * query picked there is loaded through loadQuery with this unit's connection id.
	 */
	public void notifyChanged( ){
		if(exportUnit!=null && AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)){
			new QueryController(getShell(), TabType.EXPORT_AGGREGATION_TAB, ToolbarMode.BOOKMARK, Optional.empty(), QueryHistory.getInstance(), ResourceRegistry.quaternary, (h, r)->loadQuery(exportUnit.getConnectionId(),  h.toString()), null, null).open();
		}
	}
	
	public void refreshContent( ){
		if(exportUnit!=null){
			importFile(exportUnit);
		}
	}

	
}
