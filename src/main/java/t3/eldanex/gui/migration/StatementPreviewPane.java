package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField2;
import app.utils.sqlexport.mongomappings.DropMode;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.MigrationEndpoints;
import t3.utils.sqlexport.SqlStatementType;
import t3.utils.sqlexport.StatementBuilder;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * "SQL Statement Preview" tab: the statements of one kind (create, alter, drop or insert) that the
 * mapping gives for the preview documents, restricted to the table of the selected mapping entry.
 * Insert statements come from all documents or from one document at a time. With auto-update
 * off, changes only mark the preview stale until it is regenerated.
 */
public class StatementPreviewPane extends Composite {

	/**
	 * The combo entries follow this list, so a combo index is a position in it, in enum order.
	 */
	private final List<SqlStatementType> statementKinds = Arrays.asList(SqlStatementType.values());

	/** Kind of statements shown; StorageOptionListener sets it from the combo. */
	SqlStatementType statementKind = SqlStatementType.CREATE_TABLE;
	/** Index of the document shown while one document is shown at a time. */
	int documentIndex = 0;

	private final Combo kindCombo;
	private final ToolItem previousItem;
	private final ToolItem nextItem;
	private final Label documentLabel;
	private final ContentAssistHelper statementText;

	private boolean includeNulls;
	private Map options = Collections.emptyMap();
	private List documents = Collections.emptyList();
	private SqlSchemaMapping mapping;
	private TableRef table;
	/**
	 * Starts true to match the documents item, which is created selected.
	 */
	private boolean showAllDocuments = true;
	private boolean autoUpdate = true;
	/**
	 * Starts stale so the first update maps the documents.
	 */
	private boolean stale = true;
	/** Statements of the documents in scope, kept until the documents or the mapping change. */
	private RecordStatements records = RecordStatements.empty();

	public StatementPreviewPane(Composite parent, int style) {
		super(parent, style);
		setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).equalWidthColumns(false).marginSize(0, 0).build());

		kindCombo = new Combo(this, SWT.READ_ONLY);
		for (SqlStatementType kind : statementKinds) {
			kindCombo.add(kind.getDisplayName());
		}
		// Shows the default kind in the combo.
		kindCombo.select(statementKinds.indexOf(statementKind));
		kindCombo.addSelectionListener(new StorageOptionListener(this, kindCombo, statementKinds));

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());

		ToolItem regenerateItem = new ToolItem(toolBar, SWT.PUSH);
		regenerateItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
		regenerateItem.setToolTipText("Regenerate the preview");
		regenerateItem.addSelectionListener(new CloseSelectionListener(this));

		ToolItem linkItem = new ToolItem(toolBar, SWT.CHECK);
		linkItem.setImage(IconRegistry2.getIcon(GuiIcon.LinkToggled));
		linkItem.setToolTipText("Update the preview when the mapping changes");
		linkItem.setSelection(autoUpdate);
		linkItem.addSelectionListener(new LinkToggleListener(this, linkItem));

		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem documentItem = new ToolItem(toolBar, SWT.CHECK);
		documentItem.setImage(IconRegistry2.getIcon(GuiIcon.Document));
		documentItem.setToolTipText("Show the statements of one document at a time");
		ToolItem documentsItem = new ToolItem(toolBar, SWT.CHECK);
		documentsItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentsToggled));
		documentsItem.setToolTipText("Show the statements of all documents");
		// Starts selected while the single-document item starts unselected, matching
		// showAllDocuments.
		documentsItem.setSelection(true);
		documentItem.addSelectionListener(new SingleDocumentToggleListener(this, documentItem, documentsItem));
		// Mirror of SingleDocumentToggleListener: the two items are kept in opposite states.
		documentsItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = documentsItem.getSelection();
				// The two items are kept in opposite states.
				if (documentItem.getSelection() == selection) {
					documentItem.setSelection(!selection);
					documentItem.setImage(IconRegistry2.getIcon(selection ? GuiIcon.Document : GuiIcon.DocumentToggled));
				}
				documentsItem.setImage(IconRegistry2.getIcon(selection ? GuiIcon.DocumentsToggled : GuiIcon.Documents));
				setShowAllDocuments(selection);
			}
		});

		previousItem = new ToolItem(toolBar, SWT.PUSH);
		previousItem.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
		previousItem.setToolTipText("Previous document");
		previousItem.addSelectionListener(new PreviousPageListener(this));
		nextItem = new ToolItem(toolBar, SWT.PUSH);
		nextItem.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
		nextItem.setToolTipText("Next document");
		nextItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Past the last document setDocumentIndex ignores the move.
				setDocumentIndex(documentIndex + 1);
			}
		});

		documentLabel = new Label(this, SWT.NONE);
		documentLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		statementText = new ContentAssistHelper(this, SWT.NONE, LogLanguage.SQL, 1025);
		statementText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).build());

		// Sets the navigation buttons and the label before any documents arrive.
		updateDocumentControls();
	}

	public void configure(boolean includeNulls, Map options) {
		this.includeNulls = includeNulls;
		// A null map becomes an empty one, so the record session is always given a map.
		this.options = options == null ? Collections.emptyMap() : options;
		markChanged(true);
	}

	public void setDocuments(List documents) {
		this.documents = documents == null ? Collections.emptyList() : documents;
		// The index is pulled back to the last document, or 0 when none is left; e.g. 5 documents
		// and index 7 give 4.
		if (documentIndex >= this.documents.size()) {
			documentIndex = Math.max(0, this.documents.size() - 1);
		}
		updateDocumentControls();
		// New documents change the mapped records, so a rescan is asked for.
		markChanged(true);
	}

	public void setMapping(SqlSchemaMapping mapping) {
		this.mapping = mapping;
		markChanged(true);
	}

	/**
	 * Called when the tab is brought up to date: regenerates when auto-update is on, otherwise
	 * the preview stays as it is until regenerated.
	 */
	public void requestUpdate(boolean rescan) {
		if (autoUpdate) {
			// A stale preview is rescanned even when no rescan is asked for.
			regeneratePreview(rescan || stale);
		}
	}

	/**
	 * Shows the statements for the table of the selected mapping entry; the column is not
	 * narrowed to, since statements are per table.
	 */
	public void showStatement(TableRef table, ColumnRef column) {
		// The column is not kept; only the table narrows the statements.
		this.table = table;
		reselectStatement();
	}

	/**
	 * Rebuilds the preview; with rescan the documents are mapped again first.
	 */
	public void regeneratePreview(boolean rescan) {
		// Records are mapped again only on request or when stale; otherwise only the text is
		// rebuilt from the kept records.
		if (rescan || stale) {
			records = mapDocuments();
			stale = false;
		}
		reselectStatement();
	}

	public void setShowAllDocuments(boolean showAllDocuments) {
		this.showAllDocuments = showAllDocuments;
		updateDocumentControls();
		// The scope decides which documents are mapped, so a rescan is needed.
		markChanged(true);
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
		// Turning auto-update on catches up on the changes made while it was off.
		if (autoUpdate && stale) {
			regeneratePreview(true);
		}
	}

	/**
	 * Moves to another document; an index out of range is ignored.
	 */
	public void setDocumentIndex(int index) {
		// The same index returns early, so no remapping is done.
		if (index < 0 || index >= documents.size() || index == documentIndex) {
			return;
		}
		documentIndex = index;
		updateDocumentControls();
		markChanged(true);
	}

	/**
	 * Document navigation applies to insert statements shown one document at a time.
	 */
	void updateDocumentControls() {
		// Navigation is enabled only for insert statements shown one document at a time; e.g. at
		// index 0 of 3 documents only next is enabled.
		boolean perDocument = !showAllDocuments && statementKind == SqlStatementType.INSERT_INTO;
		previousItem.setEnabled(perDocument && documentIndex > 0);
		// With no documents size minus 1 is -1, so next stays disabled.
		nextItem.setEnabled(perDocument && documentIndex < documents.size() - 1);
		if (statementKind != SqlStatementType.INSERT_INTO) {
			documentLabel.setText("");
		} else if (documents.isEmpty()) {
			documentLabel.setText("No documents");
		} else if (showAllDocuments) {
			documentLabel.setText(documents.size() + (documents.size() == 1 ? " document" : " documents"));
		} else {
			documentLabel.setText("Document " + (documentIndex + 1) + " of " + documents.size());
		}
		// Layout is redone so the label gets room for its new text.
		layout(true);
	}

	/**
	 * Shows the statements of the chosen kind for the current table (all tables when none is
	 * selected).
	 */
	void reselectStatement() {
		// Can be reached after disposal; the widgets are gone then.
		if (isDisposed()) {
			return;
		}
		if (mapping == null || mapping.getSchema() == null) {
			statementText.setText("");
			return;
		}
		List<String> lines = new ArrayList<>();
		try {
			// Create, alter and drop statements come from the schema alone; only insert statements
			// use the mapped records.
			StatementBuilder builder = new StatementBuilder(mapping.getSchema());
			List statements;
			switch (statementKind) {
				case CREATE_TABLE:
					statements = builder.buildCreateTableStatements();
					break;
				case ALTER_TABLE:
					statements = builder.buildAlterTableStatements();
					break;
				case DROP_TABLE:
					// Drop statements cascade only when the mapping's drop mode is DROP_CASCADE.
					statements = builder.buildDropTableStatements(mapping.getDropTableMethod() == DropMode.DROP_CASCADE);
					break;
				// INSERT_INTO and any other kind fall here.
				default:
					statements = builder.buildInsertStatements(records);
					break;
			}
			for (MigrationEndpoints statement : (List<MigrationEndpoints>) statements) {
				// With no table selected every statement is shown; otherwise only those whose
				// source mapping equals the table.
				if (table == null || table.equals(statement.getSourceMapping())) {
					lines.add(statement.getSourceConnection().toSqlString() + ";");
				}
			}
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not build the statement preview");
			lines.add("-- " + e.getMessage());
		}
		statementText.setText(String.join("\n", lines));
	}

	/**
	 * A change while auto-update is off only marks the preview stale.
	 */
	private void markChanged(boolean rescan) {
		// Staleness adds up: a later change without rescan does not clear an earlier one, and
		// regeneratePreview then rescans anyway.
		stale |= rescan;
		if (autoUpdate) {
			regeneratePreview(rescan);
		}
	}

	private RecordStatements mapDocuments() {
		RecordStatements result = RecordStatements.empty();
		if (mapping == null) {
			return result;
		}
		// An empty list is taken whole, so get(documentIndex) is never called on it; setDocuments
		// keeps the index in range.
		List scope = showAllDocuments || documents.isEmpty() ? documents
				: Collections.singletonList(documents.get(documentIndex));
		SqlRecordSession session = new SqlRecordSession("Statement Preview", options);
		try {
			// The mapping is recorded into the session before any document is looked up.
			mapping.record(session);
			for (DocumentField2 document : (List<DocumentField2>) scope) {
				// Records of each document are merged into those of the earlier ones.
				result = result.merge(mapping.findRecord(session, document));
			}
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not map the preview documents");
		} finally {
			// The session is closed even when mapping fails.
			session.close();
		}
		return result;
	}
}
