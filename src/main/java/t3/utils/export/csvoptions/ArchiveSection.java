/*
 * Builds the settings tab for an SQL export unit: a format combo, a field mapping editor, the
 * table name, a preview, and checkboxes for CREATE TABLE, DROP TABLE, an auto key, schema and
 * database. Each widget edit writes into the unit's SQL options, refreshes the preview and runs
 * changeAction, so that options object is the state shared by every control. afterLayout pushes
 * the saved options back into the widgets once they exist. Source changes are batched behind a 500
 * ms timer before the field editor rescans. The preview is the text SqlWriter produces for the
 * preview documents.
 */
package t3.utils.export.csvoptions;

import com.google.common.base.Strings;

import java.io.StringWriter;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.ExportTypes;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import t3.eldanex.gui.q.fieldchange.FieldWizard;
import app.utils.ExportPageSupport;
import app.utils.document.DocumentField2;
import t3.utils.editor.LogLanguage;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.SqlExportUnit;
import t3.utils.export.tree.ColumnDef;
import t3.utils.export.tree.FieldMappingEditor;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.export.writers.SqlWriter;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class ArchiveSection extends ExportUnitTab implements ExportPageSupport {
	/**
	 * The unit whose SQL options the widgets read and write; it also owns the data masking this
	 * tab listens to.
	 */
	SqlExportUnit sqlUnit;

	FieldMappingEditor queryPanel;
	private Text tableNameField;
	Button createTableCheckbox;
	Button dropTableCheckbox;
	Button autoKeyCheckbox;
	Button schemaCheckbox;
	Text schemaText;
	Button databaseCheckbox;
	Text databaseText;

	/**
	 * Batching state: true while a timer is scheduled, with pendingChange holding the merged
	 * change that timer will apply.
	 */
	private boolean previewPending;
	private ExportSourceChange pendingChange;


	public ArchiveSection(Composite parent, SqlExportUnit sqlUnit, Runnable changeAction, Runnable refreshAction,
						  Function connectionInfo, Supplier sourceSupplier,
						  Supplier textSupplier, Consumer textConsumer) {
		super(parent, SWT.NONE, changeAction, refreshAction, connectionInfo, sourceSupplier, LogLanguage.SQL,
				textSupplier, textConsumer);
		this.sqlUnit = sqlUnit;

		// The tab hears masking edits in onChange; the dispose listener unregisters it so the
		// masking object stops calling a disposed widget.
		sqlUnit.getDataMasking().addListener(this);
		this.addDisposeListener(e -> sqlUnit.getDataMasking().removeListener(this));

		// Layout is built last, after sqlUnit and the masking listener are in place.
		buildLayout();
	}

	@Override
	protected void buildContent(Composite parent) {
		// Widgets are created in the order they appear: options, toolbar, format, field mapping,
		// table name, preview, then other options.
		super.createOptionsArea(parent, sqlUnit);
		super.createModeToolbar(parent);
		super.layoutPreviewArea(parent);
		createFormatField(parent);
		super.layoutPreviewArea(parent);
		createSourcePanel(parent);
		super.layoutPreviewArea(parent);
		createTableNameField(parent);
		super.createPreviewPanel(parent);
		super.layoutPreviewArea(parent);
		createOtherOptions(parent);
		parent.layout();
	}

	@Override
	protected void createInsertionPanel(Composite parent, ExportItem p) {
		// Source edits go to onSettingsChanged, which batches them; the last argument is null when
		// the source offers no scan-method choice.
		insertionPanel = new ExportSourcePanel(parent, p,
				(Consumer<ExportSourceChange>) this::onSettingsChanged,
				() -> queryPanel.startScan(getExportSettings().getPreviewState(), null),
				createScanMethodAction());
	}

	@Override
	public void openMaskingEditor(Shell parentShell) {
		// Masking is switched on before the editor opens, so the rules edited there are in effect
		// for the unit.
		sqlUnit.setDataMaskingEnabled(true);
		maskingDialog = new MaskingEditorDialog(parentShell, sqlUnit.getDataMasking());
		maskingDialog.open();
	}

	private void createSourcePanel(Composite parent) {
		// Masking rules picked in the editor are added to the unit, and a new column tree replaces
		// the saved one in the SQL options before the preview refreshes.
		queryPanel = new FieldMappingEditor(parent, sqlUnit.getSource(), this::getConnectionInfo,
				(Consumer<FieldSpec>) (fieldSpec) -> getExportSettings().addMaskingRule(fieldSpec),

				(Consumer<ColumnDef>) (columnRoot) -> {
					sqlUnit.getSqlOptions().fields = columnRoot;
					refreshPreview();
					changeAction.run();
				},
				textSupplier, createScanMethodAction()
		);
	}

	private void createTableNameField(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("SQL table name");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		tableNameField = new Text(parent, SWT.BORDER);
		tableNameField.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		tableNameField.addModifyListener(event -> {
			// The text is stored as typed; setText in updateTableName also fires this listener, so
			// the escaped name shown there becomes the stored name.
			sqlUnit.getSqlOptions().tableName = tableNameField.getText();
			refreshPreview();
			changeAction.run();
		});
	}


	private void createFormatField(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("SQL format");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Combo sqlFormatCombo = (Combo) WidgetFactory2.comboFactory.createWidget(parent);
		sqlFormatCombo.setItems(
				SqlFormat.availableExportFormats().stream()
						.map(SqlFormat::getDisplayName)
						.toArray(String[]::new)
		);
		sqlFormatCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		sqlFormatCombo.addSelectionListener(new ExportFormatComboListener(this, sqlFormatCombo));
		sqlFormatCombo.setToolTipText("Select the SQL format that is closest to the database server you are targeting.\n" +
				"Formats with a minimal server version will enable additional export features, but are less compatible.");
		// Selects the saved format by display name; if it is not among the listed formats, indexOf
		// gives -1 and SWT ignores the out-of-range select, leaving nothing selected.
		sqlFormatCombo.select(sqlFormatCombo.indexOf(sqlUnit.getSqlOptions().sqlFormat.getDisplayName()));
	}


	private void createOtherOptions(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Other options");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(2).equalWidthColumns(false).build());
		panel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		createTableCheckbox = new Button(panel, SWT.CHECK);
		createTableCheckbox.setText("Add 'CREATE TABLE' statement");
		createTableCheckbox.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

		dropTableCheckbox = new Button(panel, SWT.CHECK);
		dropTableCheckbox.setText("Add 'DROP TABLE IF EXISTS' statement");
		dropTableCheckbox.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

		autoKeyCheckbox = new Button(panel, SWT.CHECK);
		autoKeyCheckbox.setText("Use an extra, automatically incremented column as primary key instead of MongoDB's _id field");
		autoKeyCheckbox.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

		schemaCheckbox = new Button(panel, SWT.CHECK);
		schemaCheckbox.setText("Target a specific schema:");
		schemaText = new Text(panel, SWT.BORDER);
		schemaText.setText("");
		// Starts empty and disabled; afterLayout fills it and enables it when a schema name is
		// saved.
		schemaText.setLayoutData(LayoutDataBuilder.create().size(150, -1).build());
		schemaText.setEnabled(false);
		// Every keystroke stores the schema name, so emptying the field clears it, which
		// afterLayout reads as no schema.
		schemaText.addModifyListener(e -> {
			sqlUnit.getSqlOptions().schemaName = schemaText.getText();
			refreshPreview();
			changeAction.run();
		});

		databaseCheckbox = new Button(panel, SWT.CHECK);
		databaseCheckbox.setText("Target a specific database:");
		databaseText = new Text(panel, SWT.BORDER);
		databaseText.setText("");
		databaseText.setLayoutData(LayoutDataBuilder.create().size(150, -1).build());
		databaseText.setEnabled(false);
		databaseText.addModifyListener(e -> {
			sqlUnit.getSqlOptions().databaseName = databaseText.getText();
			refreshPreview();
			changeAction.run();
		});


		// Listeners are attached only after all widgets exist; the setSelection calls in
		// afterLayout fire no selection events, so restoring saved state does not trigger them.
		createTableCheckbox.addSelectionListener(new ExtraOptionsToggleListener(this));
		dropTableCheckbox.addSelectionListener(new ToggleOptionListener(this));
		autoKeyCheckbox.addSelectionListener(new SecondOptionToggleListener(this));
		schemaCheckbox.addSelectionListener(new TextToggleListener(this));
		databaseCheckbox.addSelectionListener(new ArchiveNameListener(this));
	}


	@Override
	public ExportItem getExportSettings() {
		return sqlUnit;
	}

	@Override
	protected String formatPreview(List previewdocs) {
		// The writer is titled with the source type and tree label and uses the same SQL options
		// the widgets edit.
		SqlWriter writer = new SqlWriter(sqlUnit.getSource().getTypeName() + ": " + sqlUnit.getSource().getTreeLabel(), sqlUnit.getSqlOptions());
		StringWriter strWriter = new StringWriter();
		// On any exception the statements already written stay in the buffer and an SQL comment
		// with the error message is appended, so the preview shows the failure instead of
		// throwing; one row written and then a failure gives that row's statement followed by two
		// comment lines.
		try {
			writer.open(strWriter);

			for (DocumentField2 doc : (List<DocumentField2>)previewdocs) {
				writer.write(doc);
			}
		}
		catch (Exception ex) {
			strWriter.write("--Failed to generate preview:\n--" + ex.getMessage());
			Logger.error(ex);
		}

		return strWriter.toString();
	}


	@Override
	protected void afterLayout() {
		super.afterLayout();
		updateTableName();

		// DROP TABLE and auto key are enabled only while CREATE TABLE is saved as on; their saved
		// selections are restored either way.
		boolean createTable = sqlUnit.getSqlOptions().useCreateTableStmt;
		createTableCheckbox.setSelection(createTable);
		dropTableCheckbox.setSelection(sqlUnit.getSqlOptions().useDropTableStmt);
		dropTableCheckbox.setEnabled(createTable);
		autoKeyCheckbox.setSelection(sqlUnit.getSqlOptions().useAutoPrimaryKey);
		autoKeyCheckbox.setEnabled(createTable);

		// A null or empty schema name means no schema: null becomes "", so the box stays unchecked
		// and the field disabled and empty; setText below fires the modify listener, storing the
		// same value back.
		boolean useSchema = !Strings.nullToEmpty(sqlUnit.getSqlOptions().schemaName).isEmpty();
		schemaCheckbox.setSelection(useSchema);
		schemaText.setEnabled(useSchema);
		schemaText.setText(Strings.nullToEmpty(sqlUnit.getSqlOptions().schemaName));

		boolean useDatabase = !Strings.nullToEmpty(sqlUnit.getSqlOptions().databaseName).isEmpty();
		databaseCheckbox.setSelection(useDatabase);
		databaseText.setEnabled(useDatabase);
		databaseText.setText(Strings.nullToEmpty(sqlUnit.getSqlOptions().databaseName));

		queryPanel.setSqlFormat(sqlUnit.getSqlOptions().getSqlFormat());
		// A null field tree means no saved mapping, so fields are scanned from the preview state
		// using the saved fieldNames.
		if (sqlUnit.getSqlOptions().fields == null) {
			//initial load
			queryPanel.startScanWithCallback(getExportSettings().getPreviewState(),
					sqlUnit.getSqlOptions().oldFields, done -> setInitializing((Boolean) done));
		}
		else {
			//loading existing settings
			queryPanel.setRootNode(sqlUnit.getSqlOptions().fields);
		}
	}

	/**
	 * Runs the saved table name through the format's identifier escaping and shows the result; the
	 * field's modify listener then stores that escaped form in the options and refreshes the
	 * preview.
	 */
	final void updateTableName() {
		String originalName = sqlUnit.getSqlOptions().tableName;
		String processedName = sqlUnit.getSqlOptions().getSqlFormat().createStatementBuilder().escapeIdentifier(originalName);
		tableNameField.setText(processedName);
	}

	@Override
	protected void onSettingsChanged(ExportSourceChange ec) {
		// Changes that arrive while a refresh is scheduled are merged into it: the delayed refresh
		// uses the latest connection and does what any of the changes asked for.
		if (previewPending) {
			//only allow one refresh on every 500ms
			pendingChange = pendingChange.followedBy(ec);
			return;
		}
		// The first change schedules one timer and runs onSettingsBeforeChange at once; later
		// changes merge and return early until the timer fires, so they do not repeat that call.
		previewPending = true;
		pendingChange = ec;
		getDisplay().timerExec(500, () -> {
			// The tab may be closed during the 500 ms wait, so a disposed tab skips the refresh.
			if (isDisposed()) {
				return;
			}
			// The flag is cleared before handling, so a change arriving during the refresh
			// schedules a new timer. For example, changes A at 0 ms and B at 200 ms give one
			// refresh at about 500 ms with A.followedBy(B), and a rescan if that merged change is
			// scanned.
			previewPending = false;
			ExportSourceChange change = pendingChange;

			super.onSettingsChanged(change);
			// The change may have replaced the source, so the editor is pointed at the unit's
			// current one before any rescan.
			queryPanel.setExportSource(sqlUnit.getSource());
			if (change.isScanned()) {
				queryPanel.startScan(getExportSettings().getPreviewState(), null);
			}
		});

		super.onSettingsBeforeChange();
	}

	@Override
	protected void onInsertionReset() {
		super.onInsertionReset();
		queryPanel.setWarningVisible(true);
	}

	/**
	 * Returns the scan-method action only for server-backed or schema-only sources, otherwise
	 * null; since filters is true whenever multiple is, the test equals isServerBacked() or
	 * isSchemaOnly(). The action keeps the source read here.
	 */
	private Runnable createScanMethodAction() {
		ExportSource source = sqlUnit.getSource();
		boolean multiple = source.isServerBacked();
		boolean filters = multiple ? true : source.isSchemaOnly();

		if (multiple || filters) {
			return () -> {
				// The action can outlive the tab, so a disposed tab only shows a message.
				if (!super.isDisposed()) {
					super.textConsumer.accept(this);
					FieldWizard ui = new FieldWizard("Change scan method",
							false, source.isServerBacked(), source.isSchemaOnly(),
							sqlUnit.getPreviewState());

					DialogHelper helper = new ScanMethodDialog(this, super.getShell(), ui);
					// A result of 0 is taken as acceptance: the wizard's options become the
					// preview state and the fields are rescanned.
					if (helper.open() == 0) {
						sqlUnit.setPreviewState(ui.getOptions());
						queryPanel.startScan(getExportSettings().getPreviewState(), null);
					}
				}
				else {
					//like when the unit is closed
					MessageDialogs.showInformation(AppWindow.getShell(), "Unit not available",
							"The selected unit has been closed and can no longer be accessed. " +
									"To change the scan method  please open the unit once more " +
									"and click the dropdown option next to 'Change source'.");
				}
			};
		}
		else {
			return null;
		}
	}

	@Override
	public void onChange(Object newMasking) {
		// Runs on masking edits: the preview refreshes first, the masking step runs only for
		// export-type sources, and its exceptions are logged so changeAction still runs.
		refreshPreview();
		try {
			if (ExportTypes.isExportType(sqlUnit.getSource())) {
				onMaskingChanged();
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
		changeAction.run();
	}

	@Override
	public void refreshAncestors() {
		// With no unit or no source nothing is selected; otherwise the main window's tree selects
		// the source's connection, database and collection.
		if (getExportSettings() == null || getExportSettings().getSource() == null) {
			//source free unit
		}
		else {
			AppWindow.getInstance().selectTreePathById(getExportSettings().getSource().getConnectionId(),
					getExportSettings().getSource().getDatabaseName(),
					getExportSettings().getSource().getCollectionName());
		}
	}

}
