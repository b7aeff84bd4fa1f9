/*
 * Hosts a tree view, a table view and a JSON view of one document set in a StackLayout and makes
 * one of them the top control. After construction one of the init methods must run, since the
 * child views and the layout are created there and most other methods dereference them.
 * setDocuments pushes the model to tree and table at once, while the JSON view is rendered only
 * while shown or when showJson switches to it. Selection, focus and count queries are routed to
 * whichever view is on top, and each real switch notifies the view handler and the registered
 * switch listeners.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.Messages;
import app.utils.FieldValueHandler;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentKind;
import app.utils.export.ExportFormat;
import app.utils.gui.ViewActions;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ad.enums.ViewMode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Stacks a tree, a table and a JSON view of the same documents and shows one of them at a time.
 */
public class ViewSwitcher extends Composite {

	protected FieldValueHandler connection;
	protected ViewHandler viewHandler;
	protected QueryKind sourceView;

	/**
	 * Both are created in initViews; the topControl of stackLayout decides which child view is
	 * visible.
	 */
	protected Composite viewHolder = null;
	protected StackLayout stackLayout = null;
	/**
	 * Null until setDocuments; showJson skips rendering while it is null.
	 */
	protected ContainerNode documents = null;
	protected DocumentTreeView treeView;
	protected DocsView tableView;
	protected JsonDocumentsView jsonView;
	/**
	 * Set from the highlighted argument of initViews and not changed by applyEditable.
	 */
	private boolean editable; //is this editable or not
	protected FocusListener focusListener = null;


    /**
     * Pushes the edit mode to table and tree only, skipping either one that is null or disposed;
     * the JSON view and the editable field are left as they are.
     */
    public void applyEditable(boolean definiteEditable) {
        DocsView tableView = getTableView();
        if (!SwtUtils.isWidgetDisposedOrNull(tableView)){
            tableView.setTableEditable(definiteEditable);
        }

        DocumentTreeView tree = getTreeView();
        if (!SwtUtils.isWidgetDisposedOrNull(tree)){
            tree.setEditMode(definiteEditable);
        }
    }

	/**
	 * Run in registration order by fireSwitched after each actual view switch.
	 */
	private List switchListeners = new LinkedList();

	public void addSwitchListener(Runnable l) {
		this.switchListeners.add(l);
	}

	/**
	 * Creates no child widgets; initWithFormat, initTreeView or initTreeViewWithEditable must be
	 * called next.
	 */
	public ViewSwitcher(Composite parent, QueryKind view, ViewHandler handler, FieldValueHandler conn) {
		super(parent, SWT.NONE);
		this.viewHandler = handler;
		this.sourceView = view;
		this.connection = conn;
	}

	/**
	 * The highlighted flag becomes both the editable field and the table's editable argument; the
	 * tree view is built without it.
	 */
	private void initViews(boolean sortAscending, boolean sortOrder, boolean highlighted, boolean showArrayIndices, ViewMode mode) {
		setLayout(GridLayoutBuilder.withoutSpacing().build());

		viewHolder = new Composite(this, SWT.NONE);
		viewHolder.setLayoutData(LayoutDataBuilder.create().indent(4, 4).span(1, 1).grab(true, true).build());
		stackLayout = new StackLayout();
		viewHolder.setLayout(stackLayout);

		treeView = createTreeView(viewHolder, sortAscending, sortOrder, showArrayIndices);
		this.editable = highlighted;
		tableView = createTableView(viewHolder, sortAscending, sortOrder, highlighted, showArrayIndices);
		jsonView = createJsonView(viewHolder);

		//add component ids to views
		treeView.getTree().setData("@@_3T_COMPONENT_ID_@@","COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE");

		jsonView.getViewer().getViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@","COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR");

		// TABLE_VIEW and JSON_VIEW pick those views and any other mode falls back to the tree;
		// setting topControl directly here fires no switch notifications.
		switch (mode){
			case TABLE_VIEW:
				stackLayout.topControl = tableView;
				break;
			case JSON_VIEW:
				stackLayout.topControl = jsonView;
				break;
			default:
				stackLayout.topControl = treeView;
				break;
		}
	}

	/**
	 * Always builds editable views; the pure multiline JSON format also raises a warning message
	 * in the JSON view.
	 */
	public void initWithFormat(boolean sortAscending, boolean sortOrder, boolean showArrayIndices, ViewMode mode, ExportFormat exportFormat) {

		initViews(sortAscending, sortOrder, true, showArrayIndices, mode);
		jsonView.setFormat(exportFormat);

		if (exportFormat == ExportFormat.JSON_PURE_MULTILINE){
			showMessage(Messages.PURE_JSON_FORMAT_SELECTED, JsonDocumentsView.FORMAT_WARNING);
		}
		Logger.debug("init with " + exportFormat);
	}

	/**
	 * Starts in tree view with editing on; initTreeViewWithEditable below lets the caller choose.
	 */
	public void initTreeView(boolean sortAscending, boolean sortOrder, boolean showArrayIndices ) {
		this.initViews(sortAscending, sortOrder, true, showArrayIndices, ViewMode.TREE_VIEW);
	}

	public void initTreeViewWithEditable(boolean sortAscending, boolean sortOrder, boolean showArrayIndices, boolean editable ) {
		this.initViews(sortAscending, sortOrder, editable, showArrayIndices, ViewMode.TREE_VIEW);
	}

	/**
	 * Toggles the three child views instead of this composite itself.
	 */
	public void setEnabled(boolean enabled) {
		treeView.setEnabled(enabled);
		tableView.setEnabled(enabled);
		jsonView.setEnabled(enabled);
	}

	/**
	 * The create methods for tree and table also assign their fields, whereas createJsonView only
	 * returns the view and initViews stores it.
	 */
	protected DocumentTreeView createTreeView(Composite parent, boolean sortAscending, boolean sortOrder, boolean showArrayIndices) {
		this.treeView = new DocumentTreeView(parent, sourceView, viewHandler, connection, sortAscending, sortOrder, showArrayIndices);
		return treeView;
	}

	protected DocsView createTableView(Composite parent, boolean sortAscending, boolean sortOrder, boolean editable, boolean showArrayIndices) {
		this.tableView = new DocsView(parent, sourceView, viewHandler, connection, sortAscending, sortOrder, editable, showArrayIndices);
		return tableView;
	}

	protected JsonDocumentsView createJsonView(Composite parent) {
		return new JsonDocumentsView(parent, SWT.NONE, viewHandler, connection);
	}

	/**
	 * Returns the view handler.
	 */
	public ViewHandler getViewHandler() {
		return viewHandler;
	}

	public void setViewHandler(ViewHandler handler) {
		this.viewHandler = handler;
	}

	/**
	 * Returns the model used to present the document(s) currently being processed.
	 */
	public ContainerNode getDocuments() {
		return documents;
	}
	/**
	 * The listener is kept in focusListener and attached to all three views, so this must follow
	 * initialization.
	 */
	public void setFocusListener(FocusListener l) {
		this.focusListener = l;
		treeView.addTreeFocusListener(l);
		tableView.setFocusListener(l);
		jsonView.addTextFocusListener(l);
	}
	public void setDocuments(ContainerNode doc) {
		this.documents = doc;
		this.treeView.setDocument(documents);
		// The table receives only the first document when it is a DocumentKind, otherwise the
		// whole container; the JSON view is redrawn only if it is on top.
		if(this.documents.getDocument(0) instanceof DocumentKind)
		this.tableView.showDocument((DocumentKind)this.documents.getDocument(0));
		else
		this.tableView.setDocument(doc);
		if (isJsonShown())
			jsonView.showDocuments(documents, false);
	}
	/**
	 * Only the table schedules a row refresh; tree and JSON view are untouched.
	 */
	public void setCurrentDocument(DocumentField doc) {
		this.tableView.scheduleRowRefresh(doc);
	}

	public DocumentTreeView getTreeView() {
		return treeView;
	}

	public DocsView getTableView() {
		return tableView;
	}

	public JsonDocumentsView getJsonView() {
		return jsonView;
	}

	/**
	 * While switching is disabled, a change of the shown view does not notify the switch listeners.
	 */
	private boolean switchingEnabled = true;

	public void setSwitchingEnabled(boolean enabled) {
		this.switchingEnabled = enabled;
	}

	/**
	 * Does nothing while switching is disabled; otherwise runs every listener synchronously on the
	 * calling thread.
	 */
	private void fireSwitched() {
		if (!switchingEnabled) {
			return;
		}
		this.switchListeners.forEach((Consumer<Runnable>) Runnable::run);
		
	}
	
	/**
	 * Shows the tree view.
	 */
	public void showTree() {
		// Re-selecting the shown view returns early, so handler and listeners hear only real
		// switches. The tree takes focus, layout(true) makes the stack show it, and then handler
		// and listeners are told.
		if (isTreeShown())
			return;
		stackLayout.topControl = treeView;
		treeView.getTree().setFocus();
		viewHolder.layout(true);
		viewHandler.onOpen();
		viewHandler.updateToolItems();
		fireSwitched();
	}

	/**
	 * Shows the table view.
	 */
	public void showTable() {
		if (isTableShown())
			return;
		stackLayout.topControl = tableView;
		viewHolder.layout(true);
		viewHandler.onOpen();
		viewHandler.updateToolItems();
		fireSwitched();
	}

	/**
	 * Shows the JSON view.
	 */
	public void showJson() {
		if (isJsonShown())
			return;
		// Renders the current documents before the JSON view becomes visible, since setDocuments
		// skips it while hidden.
		if (documents != null)
			jsonView.showDocuments(documents, true);
		stackLayout.topControl = jsonView;
		viewHolder.layout(true);
		viewHandler.onOpen();
		viewHandler.updateToolItems();
		fireSwitched();
	}

	/**
	 * A disposed child never counts as shown, so getActiveType and getActiveView return null when
	 * the top view is disposed.
	 */
	public boolean isTreeShown() {
		if (treeView.isDisposed()) {
			return false;
		} else {
			return stackLayout.topControl == treeView;
		}
	}

	public boolean isTableShown() {
		if (tableView.isDisposed())
			return false;
		return stackLayout.topControl == tableView;
	}

	public boolean isJsonShown() {
		if (jsonView.isDisposed())
			return false;
		return stackLayout.topControl == jsonView;
	}

	@Nullable
	public final ViewType getActiveType() {
		if (isTreeShown())
			return ViewType.TREE;
		if (isTableShown())
			return ViewType.TABLE;
		if (isJsonShown())
			return ViewType.JSON;
		return null;
	}

	@Nullable
	public ViewActions getActiveView() {
		// For JSON the embedded viewer is returned, not the JsonDocumentsView itself.
		if (isTreeShown())
			return treeView;
		if (isTableShown())
			return tableView;
		if (isJsonShown())
			return jsonView.getViewer();
		return null;
	}

	/**
	 * Resets the active view and makes it editable only when mode is true and the view can paste.
	 */
	public void setExpanded(boolean mode) {
		ViewActions q = getActiveView();
		if (q != null) {
			q.reset();
			q.setEditable(mode && q.canPaste());
		}
	}

	/**
	 * An unknown id only shows an information dialog and leaves model and views unchanged;
	 * otherwise model, tree and table are updated, and the JSON view only if it is shown.
	 */
	public void replaceDocument(DocumentField2 id, DocumentField2 document) {
		int index = documents.indexOfDocument(id);
		if (index < 0) {
			MessageDialogs.showInformation(getShell(), "Refresh View",
					"Couldn't find previously read document to refresh.\nConsider manually refreshing the current view to see updates.");
		} else {
			Logger.debug("Replacing document at " + index);
			documents.setDocument(index, document);
			treeView.replaceField(id, document);
			tableView.insertDocument(document);
			if (isJsonShown()) {
				jsonView.refreshDocuments(documents, document);
			}
		}
	}

	/**
	 * Tree and table only; the JSON view is not redrawn.
	 */
	public void updateDocument(DocumentField doc) {
		treeView.updateItem(doc);
		tableView.updateRow(doc);
	}

	public void notifyChange(DocumentField doc, ChangeKind kind) {
		treeView.refreshItem(doc);
		tableView.onRowChanged(doc, kind);
	}

	public void setSelectedField(DocumentField2 field) {
		treeView.refreshAndSelect(field);
		tableView.refreshAfterAdd(field);
		// In JSON view the whole set is re-rendered and, for a non-null field, scrolled to that
		// field.
		if (isJsonShown()) {
			jsonView.showDocuments(documents, true);
			if (field != null) {
				jsonView.revealDocument(field);
			}
		}
	}

	/**
	 * Returns null in JSON view, unlike getFocusedDocument below, which also asks the JSON view.
	 */
	public DocumentField getSelectedDocument() {
		if (isTreeShown()) {
			return treeView.getSelectedItem();
		}
		if (isTableShown()) {
			return tableView.getSelectedField();
		}
		return null;
	}

	public DocumentField getFocusedDocument() {
		if (isTreeShown()) {
			return treeView.getSelectedItem();
		}
		if (isTableShown()) {
			return tableView.getSelectedField();
		}
		if (isJsonShown()) {
			return jsonView.getSelectedDocument();
		}
		return null;
	}

	public DocumentField2 getFocusedField() {
		// In JSON view the selected document is returned as is; elsewhere the owner document of
		// the selected field is returned, or null without a selection.
		if (isJsonShown()) {
			return jsonView.getSelectedDocument();
		}
		DocumentField document = getSelectedDocument();
		if (document != null) {
			return document.getOwnerDocument();
		}
		return null;
	}

	/**
	 * This and the list getters below dispatch to the shown view and return a new empty list when
	 * none is shown.
	 */
	public List getSelectedFields() {
		if (isTreeShown()) {
			return treeView.getSelectedNodes();
		}
		if (isTableShown()) {
			return tableView.getRowList();
		}
		if (isJsonShown()) {
			return jsonView.getSelectedDocuments();
		}
		return new ArrayList();
	}

	public List getSelectedItems() {
		if (isTreeShown()) {
			return treeView.getSelectedValues();
		}
		if (isTableShown()) {
			return tableView.getVisibleRows();
		}
		if (isJsonShown()) {
			return jsonView.copySelectedDocuments();
		}
		return new ArrayList();
	}

	public List getExpandedItems() {
		if (isTreeShown()) {
			return treeView.getSelectedKeys();
		}
		if (isTableShown()) {
			return tableView.getColumns();
		}
		if (isJsonShown()) {
			return jsonView.getExpandedItems();
		}
		return new ArrayList();
	}

	public int getSelectedCount() {
		if (isTreeShown()) {
			return treeView.getSelectionCount();
		}
		if (isTableShown()) {
			return tableView.getRowCount();
		}
		if (isJsonShown()) {
			return jsonView.getSelectedCount();
		}
		return 0;
	}

	public ColumnFlags getRowSelection() {
		if (isTreeShown()) {
			return treeView.getActionContext();
		}
		if (isTableShown()) {
			return tableView.getSortState();
		}
		if (isJsonShown()) {
			return jsonView.createMenuState();
		}
		// Without a shown view, a fresh ColumnFlags built from the view handler is returned.
		return new ColumnFlags(viewHandler);
	}

	/**
	 * Navigates to the specified document.
	 */
	public void selectDocument(DocumentField document) {
		// Has no effect while the JSON view is shown.
		if (isTreeShown()) {
			treeView.selectItem(document);
		} else if (isTableShown()) {
			tableView.highlightRow(document);
		}
	}

	/**
	 * Navigates to the specified field inside a document. Outside the tree view only the document is selected.
	 */
	public void selectPath(DocumentField document, List path) {
		if (isTreeShown()) {
			treeView.selectPath(document, path);
		} else {
			selectDocument(document);
		}
	}

	public void setFilter(String text) {
		// Passed to the table view only.
		tableView.setDocumentName(text);
	}

	public boolean isBusy() {
		// True only when all three views report their condition at once.
		return treeView.isAvailable() && tableView.isModified() && jsonView.isUsable();
	}

	public void focusActiveView() {
		if (isTreeShown()) {
			// Tree and JSON widgets are checked for disposal before focusing, while the table is
			// focused directly.
			if(!t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(treeView.getTree())){
				treeView.getTree().setFocus();
			}
		} else if (isTableShown()) {
			tableView.setFocus();
		} else if (isJsonShown()) {
			if(!SwtUtils.isWidgetDisposedOrNull(jsonView.getViewer())){
				jsonView.getViewer().setFocus();
			}
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void showMessage(Messages message, String key) {
		// Messages are shown and cleared in the JSON view only, whatever view is on top.
		jsonView.showMessage(message, key);
	}

	public void clearMessage(Messages message) {
		jsonView.clearMessage(message);
	}
}
