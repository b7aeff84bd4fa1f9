/*
 * Base for views that show query results under a database info bar for the current connection,
 * database and collection. The constructor wires in the tool context's operation controller and
 * page size, and a dispose listener unregisters the view; building the results view creates the
 * bar, and each shown result updates its texts.
 */
package t3.utils.findquery;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.AppFeature;
import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.docsview.FeatureGatedView;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;

public abstract class QueryResultPanel extends FeatureGatedView {

	protected DatabaseInfoBar dataGrid = null;
	protected final ToolContext fs;

	public QueryResultPanel(Composite parent, int style, ToolContext fs, Connection3 connection, AppFeature feature) {
		super(parent, style, fs, feature);
		this.fs = fs;
		operationController = fs.getOperationController();
		setConnection(connection);
		// Without a connection, the initial page size comes from the application-wide properties
		// rather than the connection's own.
		if (connection != null) {
		    pageSize = connection.getProperties().getInitNumDocsInDocsView();
		} else {
		    pageSize = AppProperties.getInstance().getInitNumDocsInDocsView();
		}
		
		addDisposeListener(event -> {
			// The controller can be null, and unregistering is skipped then.
			if (operationController != null) {
				operationController.unregister(this);
			}
		});
	}

	protected void buildResultsView(Composite resultsView, Optional mongoIcon) {
		
		Composite treeParent = new Composite(resultsView, SWT.NONE);
		// One column, with the composite taking extra width but not extra height.
		treeParent.setLayout(GridLayoutBuilder.create()
				.columns(1)
				.marginSize(0, 0)
				.margins(8, 8, 5, 5)
				.build());
		treeParent.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.build());

		dataGrid = DatabaseInfoBar.create(treeParent, getConnection(), getDbName(), getCollectionName(), NodeKind.COLLECTION, mongoIcon);
		dataGrid.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
	}

	public void refreshNow() {
		super.refreshNow();
		// Runs after the base refresh so the tool context's parent shell follows this view's
		// current shell.
		fs.setParentShell(getShell());
	}

	@Override
	protected void cancelOperation() {
		// A background operation is cancelled through the tool context without asking; a
		// foreground one needs confirmation first.
		if (operationStatus != null) {
			Logger.debug("Cancelling background op " + operationStatus.getActiveOperation());
			fs.cancelTask(operationStatus.getActiveOperation());
			
		} else if (getActiveOperation() != null) {
			// Declining leaves the operation running and skips finishOperation.
			if (!confirmCancel()) {
				return;
			}
			Logger.debug("Cancelling task " + getActiveOperation());

			documentOps.cancel(getActiveOperation());

			finishOperation();
		}
	}
	
	public boolean confirmCancel() {
		return MessageDialogs.confirmOkCancelOnce(getShell(), 
				"Cancel Operation", 
				"Query operation will be cancelled. Do you want to continue?",
				"collection_viewer_cancel_bottom_status_bar");
	}

	public void displayResult(CursorResult result) {
		// A null result leaves the bar unchanged; a null collection name is shown as empty text.
		if(result!=null) {
			this.dataGrid.setConnectionDefault(getConnection());
			this.dataGrid.setDatabaseText(result.getDatabaseName());
			this.dataGrid.setCollectionText(Strings.nullToEmpty(result.getCollectionName()));
			this.dataGrid.layout(true, true);
		}
	}

	@Override
	public void showResult(CursorResult result, boolean viewHasChanged) {
		// Skipped once the widget is disposed, since the bar can no longer be updated.
		if (!isDisposed()) {
			super.showResult(result, viewHasChanged);
			displayResult(result);
		}
	}

	protected void bindGrid(AppState state) {
		state.accept(dataGrid);
	}

}
