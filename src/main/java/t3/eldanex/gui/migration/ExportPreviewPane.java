/*
 * Builds a four-tab SQL export preview: a table browser, a statement preview, a log for the live
 * preview session and a log for a real export. refresh records the export table into a fresh
 * session, merges the statements found for each selected document into one batch, and hands the
 * batch to the panels. The tab currently visible is always updated. In quick mode the other tabs
 * are only marked stale and catch up when flushTable, flushScript or flushLog is called. showEntry
 * and the update methods keep the table and statement panels pointed at the same mapping entry.
 */
package t3.eldanex.gui.migration;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField2;
import app.utils.sqlexport.mongomappings.AbstractColumnMapping;
import app.utils.sqlexport.mongomappings.ContainerMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import t3.utils.sqlexport.MigrationSettings;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.LogTabFolder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

/**
 * Script preview control
 */
public class ExportPreviewPane extends Composite {

	private SqlSchemaMapping exportTable;
	private List selectedDocuments;
	/**
	 * Statements merged over all selected documents on the last refresh; reset to empty at the
	 * start of each refresh.
	 */
	private RecordStatements batch;
	/**
	 * Session from the last refresh; it is closed at the end of refresh but is still read by the
	 * preview log panel and the log tab title.
	 */
	private SqlRecordSession liveSession;
	/**
	 * Last entry shown; refreshView shows it again after a table or script reload so both panels
	 * stay on it.
	 */
	private FieldMapping entry;
	private Map options;
	private CTabFolder tabFolder;
	private SqlTableBrowser tablePanel;
	/**
	 * A stale flag marks a panel skipped by a quick refresh; the pending flags carry the rescan
	 * request to the deferred update.
	 */
	private boolean tableStale;
	private boolean scriptStale;
	private boolean scriptPending;
	private boolean logStale;
	private boolean logPending;
	private boolean includeNulls;
	private StatementPreviewPane scriptPanel;
	private CTabItem previewLogTab;
	private CTabItem exportLogTab;
	private SqlExportMonitorPanel previewLogPanel;
	private SqlExportMonitorPanel exportLogPanel;

	/**
	 * Constructor
	 */
	public ExportPreviewPane(Composite parent, int style, boolean includeNulls, Map parameters) {
		super(parent, style);
		this.includeNulls = includeNulls;
		this.options = parameters;
		// Starts with no documents and an empty batch so getDocuments and refresh have values
		// before any setter is called.
		this.selectedDocuments = Collections.emptyList();
		this.batch = RecordStatements.empty();

		setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 5).build());
		tabFolder = createTabs(this);
		// Index 0 is the table preview; the switch in refresh depends on the tab order set in
		// createTabs.
		tabFolder.setSelection(0);
	}

	public List<DocumentField2> getDocuments() {
		return selectedDocuments;
	}

	/**
	 * Both setters run a full, non-quick refresh with rescan, so every tab is updated at once.
	 */
	public void setDocuments(List documents) {
		this.selectedDocuments = documents;
		refresh(true, false);
	}

	public void setExportTable(SqlSchemaMapping table) {
		this.exportTable = table;
		refresh(true, false);
	}

	/**
	 * Enable redraw
	 */
	public void enableRedraw() {
		tablePanel.setRedraw(true);
	}

	/**
	 * Show entity entry
	 */
	public void showEntry(FieldMapping entry) {
		refreshEntry(entry, ExportMode.BOTH);
	}

	/**
	 * Show log
	 */
	public void showLog(SqlRecordSession session, Supplier provider, boolean switchTab) {
		// The export log panel is fed even when switchTab is false and the tab stays hidden.
		exportLogPanel.monitor(session, provider);
		if(switchTab) {
			CTabFolder tabFolder = exportLogTab.getParent();
			if(tabFolder != null) {
				tabFolder.setSelection(exportLogTab);
			}
		}
	}

	private void refreshView(ExportMode mode) {
		// The entry is read inside the runnable, so nothing happens if no entry has been shown
		// yet.
		SwtUtils.runIfNotPending(this, (Runnable) () -> {
			if(entry != null) {
				refreshEntry(entry, mode);
			}
		});
	}

	private void refreshEntry(FieldMapping entry, ExportMode mode) {
		this.entry = entry;

		TableRef table = entry.getTable();
		ColumnRef column = null;

		// An ignored entry highlights no column, and its table is the container's table when a
		// container exists.
		if(entry.isIgnored()) {
			ContainerMapping container = entry.getContainer();
			if(container != null) {
				table = container.getTable();
			}
		} else {
			if(entry instanceof AbstractColumnMapping) {
				AbstractColumnMapping objectEntry = (AbstractColumnMapping) entry;
				column = objectEntry.getDefinition();
			}
		}

		// BOTH updates both panels; TABLE and SCRIPT let updateTable and updateScript re-sync only
		// the panel they just reloaded.
		if(mode == ExportMode.TABLE || mode == ExportMode.BOTH) {
			tablePanel.showTable(table, column);
		}

		if(mode == ExportMode.SCRIPT || mode == ExportMode.BOTH) {
			scriptPanel.showStatement(table, column);
		}
	}

	private CTabFolder createTabs(Composite parent) {
		TabFolder2 tabs = new LogTabFolder(parent, true);
		tabs.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		// Tab order fixes the indices used by refresh: 0 table, 1 statements, 2 preview log, 3
		// export log.
		tabs.addTab("SQL Table Preview", createTablePanel(tabs));
		tabs.addTab("SQL Statement Preview", createScriptPanel(tabs));
		previewLogTab = tabs.addTab("SQL Preview Log Messages", createPreviewLogPanel(tabs));
		exportLogTab = tabs.addTab("SQL Export Log Messages", createExportLogPanel(tabs));
		SwtUtils.relayoutOnLinux(tabs);
		// The export log tab title shows the message count reported by the export log panel.
		exportLogPanel.setCountListener((Consumer<Long>) l -> {
			SwtUtils.runIfNotPending(exportLogTab, (Runnable) () -> {
				exportLogTab.setText("SQL Export Log Messages (" + l + ")");
			});
		});
		tabs.addSelectionListener(new ToolbarSelectionListener(this, tabs));
		return tabs;
	}

	/**
	 * Runs a table reload skipped by a quick refresh; it does nothing if the table is already
	 * current.
	 */
	final void flushTable() {
		if(tableStale) {
			updateTable();
		}
	}

	final void flushScript() {
		if(scriptStale) {
			// Passes on any rescan request gathered since the last update, then clears it.
			updateScript(scriptPending);
			scriptPending = false;
		}
	}

	final void flushLog() {
		if(logStale) {
			updateLog(logPending);
			logPending = false;
		}
	}

	private Composite createTablePanel(CTabFolder parent) {
		tablePanel = new SqlTableBrowser(parent, SWT.H_SCROLL);
		tablePanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		return tablePanel;
	}

	private Composite createScriptPanel(CTabFolder parent) {
		scriptPanel = new StatementPreviewPane(parent, SWT.NONE);
		scriptPanel.configure(includeNulls, options);
		scriptPanel.setLayoutData(LayoutDataBuilder.create().build());
		return scriptPanel;
	}

	private Composite createPreviewLogPanel(CTabFolder parent) {
		previewLogPanel = new SqlExportMonitorPanel(parent, SWT.NONE);
		previewLogPanel.setLayoutData(LayoutDataBuilder.create().build());
		return previewLogPanel;
	}

	private Composite createExportLogPanel(CTabFolder parent) {
		exportLogPanel = new SqlExportMonitorPanel(parent, SWT.NONE);
		exportLogPanel.setLayoutData(LayoutDataBuilder.create().build());
		return exportLogPanel;
	}

	/**
	 * Set options
	 */
	public void setOptions(boolean includeNulls, Map parameters) {
		// Only the statement preview gets the new settings; the stored map is used for the session
		// of the next refresh.
		this.options = parameters;
		scriptPanel.configure(includeNulls, parameters);
	}

	public void refresh(boolean rescan, boolean quick) {
		this.batch = RecordStatements.empty();
		long startTime = System.currentTimeMillis();

		MappingSchema database = null;
		// A new session on each refresh; the export table records into it, and each document's
		// statements are found through it.
		liveSession = new SqlRecordSession("Live Preview", options);
		if(exportTable != null) {
			database = exportTable.getSchema();
			exportTable.record(liveSession);
			// With no export table the loop is skipped, leaving an empty batch and a null database
			// for the panels.
			for(DocumentField2 document : (List<DocumentField2>) selectedDocuments) {
				RecordStatements statements = exportTable.findRecord(liveSession, document);
				batch = batch.merge(statements);
			}
		}

		liveSession.close();
		// Time covers recording, lookup and closing the session; for example, a start at 1000 ms
		// and an end at 1250 ms gives 250 ms for the preview log.
		long exportTime = System.currentTimeMillis() - startTime;
		Duration duration = Duration.ofMillis(exportTime);
		tablePanel.setDataSource(batch);
		tablePanel.setDatabase(database);
		scriptPanel.setDocuments(selectedDocuments);
		scriptPanel.setMapping(exportTable);
		// The count and duration are captured as locals, so the supplier reports this refresh even
		// if selectedDocuments is replaced later.
		long document_count = selectedDocuments.size();
		previewLogPanel.monitor(liveSession, () -> {
			return new MigrationSettings(100, duration, document_count, document_count, null);
		});

		// Example: with tab 1 selected and quick true, only the statement preview reloads, while
		// the table and log wait for flushTable and flushLog; index 3 or no selection goes to
		// default.
		switch(tabFolder.getSelectionIndex()) {
		case 0:
			SwtUtils.runIfNotPending(this, (Runnable) this::updateTable);
			if(quick) {
				markScriptStale(rescan);
				markLogStale(rescan);
			} else {
				SwtUtils.runIfNotPending(this, (Runnable) () -> updateScript(rescan));
				SwtUtils.runIfNotPending(this, (Runnable) () -> updateLog(rescan));
			}
			break;
		case 1:
			SwtUtils.runIfNotPending(this, (Runnable) () -> updateScript(rescan));
			if(quick) {
				markTableStale();
				markLogStale(rescan);
			} else {
				SwtUtils.runIfNotPending(this, (Runnable) this::updateTable);
				SwtUtils.runIfNotPending(this, (Runnable) () -> updateLog(rescan));
			}
			break;
		case 2:
			SwtUtils.runIfNotPending(this, (Runnable) () -> updateLog(rescan));
			if(quick) {
				markTableStale();
				markScriptStale(rescan);
			} else {
				SwtUtils.runIfNotPending(this, (Runnable) this::updateTable);
				SwtUtils.runIfNotPending(this, (Runnable) () -> updateScript(rescan));
			}
			break;
		default:
			if(quick) {
				markTableStale();
				markScriptStale(rescan);
				markLogStale(rescan);
			} else {
				SwtUtils.runIfNotPending(this, (Runnable) this::updateTable);
				SwtUtils.runIfNotPending(this, (Runnable) () -> updateScript(rescan));
				SwtUtils.runIfNotPending(this, (Runnable) () -> updateLog(rescan));
			}
			break;
		}
	}

	private void markTableStale() {
		tableStale = true;
	}

	private void markScriptStale(boolean pending) {
		// OR keeps an earlier rescan request: markScriptStale(true) followed by
		// markScriptStale(false) leaves scriptPending true until flushScript.
		scriptPending |= pending;
		scriptStale = true;
	}

	private void markLogStale(boolean pending) {
		logPending |= pending;
		logStale = true;
		// The title is updated even though the log panel waits, so the count reflects the new
		// session.
		updateLogTitle();
	}

	private void updateTable() {
		// Redraw is turned off during the reload and turned back on in finally, even if the reload
		// throws.
		tablePanel.setRedraw(false);
		try {
			tablePanel.reload();
			// Cleared only after a reload that did not throw, so a failed reload stays stale.
			tableStale = false;
			refreshView(ExportMode.TABLE);
		} finally {
			tablePanel.setRedraw(true);
		}
	}

	private void updateScript(boolean pending) {
		scriptPanel.setRedraw(false);
		try {
			scriptPanel.requestUpdate(pending);
			scriptStale = false;
			refreshView(ExportMode.SCRIPT);
		} finally {
			scriptPanel.setRedraw(true);
		}
	}

	private void updateLog(boolean pending) {
		previewLogPanel.setRedraw(false);
		try {
			updateLogTitle();
			previewLogPanel.refresh(pending);
			logStale = false;
		} finally {
			previewLogPanel.setRedraw(true);
		}
	}

	private void updateLogTitle() {
		SwtUtils.runIfNotPending(this, (Runnable) () -> {
			// Replaces the tab label set in createTabs with the message count of the latest live
			// session.
			int count = liveSession.getLog().getMessages().size();
			previewLogTab.setText("Log Messages Preview (" + count + ")");
		});
	}
}
