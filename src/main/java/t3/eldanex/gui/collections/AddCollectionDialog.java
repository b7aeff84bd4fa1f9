/*
 * Builds a dialog for creating a collection in a given database. It gathers a name, a collection
 * type (default, capped, time series or clustered), a storage engine configuration, a validator
 * with level and action, and, on newer servers, a collation. Tabs and controls are built in
 * createDialogArea, and several sections appear only when the connected server's version passes a
 * check, so many widget fields stay null on older servers and later code tests for that.
 * afterCreate fills hint labels, the info bar and the name once the widgets exist. On Create,
 * validateInput checks the inputs in a fixed order and copies the parsed results into fields,
 * which callers read through the getters after the dialog closes with OK.
 */
package t3.eldanex.gui.collections;

import com.google.common.base.Strings;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.CollationOptionsComposite;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.MongoUtils;
import app.utils.NameValidator;
import app.utils.Platform2;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField2;
import app.utils.gui.EnumCombo;
import app.utils.gui.FormLayouts;
import t3.utils.datefilter.ParseException2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.treeview.CollectionNode3;
import t3.utils.uuid.DocumentConverter;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

/**
 * Add Collection Dialog
 */
public class AddCollectionDialog extends BaseDialog2 {
	/**
	 * Tab container; its current selection decides which JSON parse runs in buttonPressed and
	 * whether the Validate JSON button is shown.
	 */
	protected TabFolder2 sections;

	/**
	 * Used for every server version gate in the dialog and for namespace validation.
	 */
	protected final Connection3 connection;
	protected final String databaseName;

	/**
	 * Starts empty and is written by validateInput; afterCreate copies it into the name field, so
	 * a value set before the dialog opens shows as the initial name.
	 */
	protected String collectionName = "";

	/**
	 * Stays null until validateInput passes the validator step; when set before opening,
	 * afterCreate uses it to prefill the validator editor and combos.
	 */
	protected ValidationSettings validationSettings = null;
	private org.eclipse.swt.widgets.Label storageEngineHint = null;
	private boolean capped = false;
	/**
	 * Parsed from the size field only when capped is chosen; zero otherwise.
	 */
	private long maxSizeBytes = 0;
	/**
	 * Stays zero when the optional document limit field is left blank.
	 */
	private long maxDocuments = 0;

	/**
	 * Raw editor text, kept only after it parses; null when the server has no storage editor.
	 */
	private String storageEngineConfig = null;

	private org.eclipse.swt.widgets.Button cappedButton;

	private org.eclipse.swt.widgets.Text maxSizeText;

	private org.eclipse.swt.widgets.Text maxDocumentsText;

	private org.eclipse.swt.widgets.Composite optionsPanel;

	private org.eclipse.swt.widgets.Composite storagePanel;

	private org.eclipse.swt.widgets.Composite validatorPanel;

	private org.eclipse.swt.widgets.Text nameText;

	protected org.eclipse.swt.widgets.Label validationHint = null;

	private ContentAssistHelper validatorEditor;

	protected DatabaseInfoBar detailsPanel;

	private ContentAssistHelper storageEditor;

	private org.eclipse.swt.widgets.Combo levelCombo;

	private org.eclipse.swt.widgets.Combo actionCombo;

	protected org.eclipse.swt.widgets.Button createButton;

	private CollationOptionsComposite collationPanel;

	private TimeSeriesOptions timeSeriesOptions;

	/**
	 * Holds lower-case granularity names; null on servers below 5.0.6.
	 */
	private EnumCombo<String> granularityCombo;

	private org.eclipse.swt.widgets.Text timeFieldText;

	private org.eclipse.swt.widgets.Text metaFieldText;

	private org.eclipse.swt.widgets.Text expireText;

	private org.eclipse.swt.widgets.Button timeSeriesButton;

	/**
	 * Only assigned when the expire field has text, so a blank field leaves the previous value.
	 */
	private long expireAfterSeconds;

	private boolean timeSeries;

	private org.eclipse.swt.widgets.Button defaultButton;

	private org.eclipse.swt.widgets.Button clusteredButton;

	private org.eclipse.swt.widgets.Text indexNameText;

	/**
	 * Null unless a clustered collection is chosen with a non-blank index name.
	 */
	private String clusteredIndexName;

	private boolean clustered;

	public AddCollectionDialog(final Shell parent, final Connection3 connection, final String databaseName) {
		super(parent);

		this.connection = connection;
		this.databaseName = databaseName;
	}

	/*
	 * @see Window#configureShell(Shell)
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add New Collection");
	}

	@Override
	protected Control createButtonBar(final Composite parent) {
		final Control buttonBar = super.createButtonBar(parent);

		// Lets the button bar grab the horizontal space of the dialog.
		buttonBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, SWT.CENTER).grab(true, false).create());

		return buttonBar;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Uses DETAILS_ID so buttonPressed can tell this button apart from Create and Cancel;
		// updateButtonBarVisibility shows it only when the Storage Engine or Validator tab is
		// selected.
		final org.eclipse.swt.widgets.Button validateButton = createButton(parent, IDialogConstants.DETAILS_ID, "Validate JSON", false);
		validateButton.setVisible(false); // shown only on the JSON editor tabs

		addSpacer(parent);

		/*
		 * Create Create/Cancel buttons
		 */
		createButton = createButton(parent, IDialogConstants.OK_ID, "Create", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = createContentArea(parent);

		/*
		 * Create the name field outside the tabs.
		 */
		createNameField(area);

		/*
		 * Create the options tabs.
		 */
		sections = new TabFolder2(area, true);
		sections.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
		// Each tab change notifies a listener that holds this dialog.
		sections.addSelectionListener(new ButtonBarVisibilityListener(this));

		/*
		 * Create Options section
		 */
		optionsPanel = createCollectionTypeOptions(sections);
		sections.addTab("Options", optionsPanel);

		/*
		 * Create Storage Engine section
		 */
		storagePanel = createStorageEngineOptions(sections);
		sections.addTab("Storage Engine", storagePanel);

		/*
		 * Create Validator section
		 */
		validatorPanel = createValidatorSection(sections);
		sections.addTab("Validator", validatorPanel);

		// The Collation tab is built only for an effective server version of 3.4 or later;
		// otherwise collationPanel stays null and getCollation returns empty.
		if (connection.isEffectiveVersionOrLater(ServerVersion.fromMajorMinor(3, 4))) {
			collationPanel = new CollationOptionsComposite(sections, SWT.NONE);
			sections.addTab("Collation", collationPanel);
		}

		/*
		 * Disable the Create button while the collection name is empty
		 */
		nameText.addModifyListener((ModifyEvent e) -> createButton.setEnabled(!Strings.isNullOrEmpty(nameText.getText())));

		/*
		 * Set the initial focus.
		 */
		SwtUtils.runIfNotPending(nameText, nameText::setFocus);

		return area;
	}

	private Composite createContentArea(final Composite parent) {
		final Composite contents = (Composite)super.createDialogArea(parent);

		// Minimum height is 585 on Linux and 525 elsewhere; width is 600 on every platform.
		contents.setLayoutData(LayoutDataBuilder.fillDefaults().hint(600, 525).minSize(600, Platform2.isLinux() ? 585 : 525).grab(true, true)
				.create());
		contents.setLayout(GridLayoutBuilder.fillDefaults().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());

		// The info bar sits above the name field because createDialogArea calls createNameField
		// only after this area is returned.
		createDetailsPanel(contents);
		SwtUtils.applyDialogFont(contents);

		return contents;
	}

	protected void createDetailsPanel(final Composite parent) {
		// Built with the current collectionName, empty for a fresh dialog; afterCreate later fills
		// the connection and database text.
		detailsPanel = DatabaseInfoBar.create(parent, connection, databaseName, collectionName, NodeKind.COLLECTION,
				Optional.empty());
	}

	protected void createNameField(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		container.setLayout(FormLayouts.createGridLayout(2));

		/*
		 * Create Label
		 */
		final org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		label.setText("Collection Name:");

		/*
		 * Create Field
		 */
		nameText = (org.eclipse.swt.widgets.Text) WidgetFactory2.textFactory.createWidget(container);
		nameText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		/*
		 * Pressing Return submits the dialog.
		 */
		nameText.addTraverseListener(e -> {
			// Return in the name field submits through okPressed; setting doit to false keeps SWT
			// from also handling the key as a normal traversal.
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
				okPressed();
			}
		});
	}

	private Composite createCollectionTypeOptions(final Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(10, 10).columns(2).build());

		defaultButton = new org.eclipse.swt.widgets.Button(panel, SWT.RADIO);
		defaultButton.setText("Create default collection");
		defaultButton.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());
		// The default type starts selected; the radio style lets only one type button in this
		// panel be selected at a time.
		defaultButton.setSelection(true);

		cappedButton = new org.eclipse.swt.widgets.Button(panel, SWT.RADIO);
		cappedButton.setText("Create capped collection");
		cappedButton.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());

		/*
		 * Create group for capped collection options
		 */
		final Composite cappedPanel = new Composite(panel, SWT.NONE);
		cappedPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
		cappedPanel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(20, 5).columns(2).build());

		new org.eclipse.swt.widgets.Label(cappedPanel, SWT.NONE).setText("Maximum size in bytes:");
		maxSizeText = (org.eclipse.swt.widgets.Text) WidgetFactory2.textFactory.createWidget(cappedPanel);
		maxSizeText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		// Capped fields start disabled because capped is not initially selected;
		// updateEnabledStates switches them later.
		maxSizeText.setEnabled(cappedButton.getSelection());

		new org.eclipse.swt.widgets.Label(cappedPanel, SWT.NONE).setText("Maximum number of documents:");
		maxDocumentsText = (org.eclipse.swt.widgets.Text) WidgetFactory2.textFactory.createWidget(cappedPanel);
		maxDocumentsText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		maxDocumentsText.setEnabled(cappedButton.getSelection());

		/*
		 * React to selection changes of the capped option
		 */
		cappedButton.addSelectionListener(new CursorContext(this));

		// Time series controls exist only for server 5.0.6 or later; otherwise all five time
		// series fields stay null and validateInput skips time series handling.
		if (connection.isVersionAtLeast(ServerVersion.fromMajorMinorPatch(5, 0, 6))) {
			timeSeriesButton = new org.eclipse.swt.widgets.Button(panel, SWT.RADIO);
			timeSeriesButton.setText("Create Time Series collection");
			timeSeriesButton.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());

			final Composite timeSeriesPanel = new Composite(panel, SWT.NONE);
			timeSeriesPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
			timeSeriesPanel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(20, 5).columns(2).build());

			new org.eclipse.swt.widgets.Label(timeSeriesPanel, SWT.NONE).setText("Time Field:");
			timeFieldText = (org.eclipse.swt.widgets.Text) WidgetFactory2.textFactory.createWidget(timeSeriesPanel);
			timeFieldText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			timeFieldText.setEnabled(timeSeriesButton.getSelection());

			new org.eclipse.swt.widgets.Label(timeSeriesPanel, SWT.NONE).setText("Meta Field:");
			metaFieldText = (org.eclipse.swt.widgets.Text) WidgetFactory2.textFactory.createWidget(timeSeriesPanel);
			metaFieldText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			metaFieldText.setEnabled(timeSeriesButton.getSelection());
			metaFieldText.setMessage("Optional");

			new org.eclipse.swt.widgets.Label(timeSeriesPanel, SWT.NONE).setText("Granularity:");
			final List<String> items = new ArrayList<>();
			for (final TimeSeriesGranularity level : Arrays.asList(TimeSeriesGranularity.SECONDS,
					TimeSeriesGranularity.MINUTES, TimeSeriesGranularity.HOURS)) {
				// Combo items are the lower-case enum texts, such as "seconds", which matches the
				// default given to EnumCombo; validateInput upper-cases the choice again for
				// valueOf.
				items.add(level.toString().toLowerCase());
			}

			granularityCombo = new EnumCombo<>(timeSeriesPanel, items, "seconds", String::toString);
			granularityCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			granularityCombo.setEnabled(timeSeriesButton.getSelection());

			new org.eclipse.swt.widgets.Label(timeSeriesPanel, SWT.NONE).setText("Expire After Seconds:");
			expireText = (org.eclipse.swt.widgets.Text) WidgetFactory2.textFactory.createWidget(timeSeriesPanel);
			expireText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			expireText.setEnabled(timeSeriesButton.getSelection());
			expireText.setMessage("Optional");

			timeSeriesButton.addSelectionListener(new TimeSeriesToggleListener(this));
		}

		// Clustered controls need server 5.3 or later; otherwise clusteredButton and indexNameText
		// stay null.
		if (connection.isVersionAtLeast(ServerVersion.fromMajorMinor(5, 3))) {
			clusteredButton = new org.eclipse.swt.widgets.Button(panel, SWT.RADIO);
			clusteredButton.setText("Create clustered collection");
			clusteredButton.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());
			// Selection changes go to a listener that receives this dialog.
			clusteredButton.addSelectionListener(new DataViewPanel(this));

			final Composite clusterPanel = new Composite(panel, SWT.NONE);
			clusterPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
			clusterPanel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(20, 5).columns(3).build());

			new org.eclipse.swt.widgets.Label(clusterPanel, SWT.NONE).setText("Index Name:");
			indexNameText = (org.eclipse.swt.widgets.Text) WidgetFactory2.textFactory.createWidget(clusterPanel);
			indexNameText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			indexNameText.setMessage("Optional");
			indexNameText.setEnabled(clusteredButton.getSelection());

			// Adds a toolbar in the third grid column carrying the explanation of clustered
			// collections.
			SwtUtils.createToolBar(clusterPanel,
					"A clustered collection is created with a clustered index. This clustered index is always created on _id field.\n"
					+ "\nClustered collection stores the index and the documents together in _id value order. This requires one write for inserts, "
					+ "updates, and deletes, and one read for queries.\n\nClustered collections have a lower storage size, which improves performance "
					+ "for queries and bulk inserts.", 400);
		}
		return panel;
	}

	/**
	 * Recomputes every option group from the current radio selections, so one call after any radio
	 * change enables the fields of the selected type and disables the rest; the null checks cover
	 * groups not built for older servers.
	 */
	final void updateEnabledStates() {
		if (timeSeriesButton != null) {
			timeFieldText.setEnabled(timeSeriesButton.getSelection());
			metaFieldText.setEnabled(timeSeriesButton.getSelection());
			granularityCombo.setEnabled(timeSeriesButton.getSelection());
			expireText.setEnabled(timeSeriesButton.getSelection());
		}

		if (cappedButton != null) {
			maxSizeText.setEnabled(cappedButton.getSelection());
			maxDocumentsText.setEnabled(cappedButton.getSelection());
		}

		if (clusteredButton != null) {
			indexNameText.setEnabled(clusteredButton.getSelection());
		}
	}

	private Composite createStorageEngineOptions(final Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(10, 10).columns(1).build());

		// The storage editor exists only for server 3.3 or later; below that the tab holds only a
		// centred hint label and storageEditor stays null, which makes validateInput and the
		// Validate button skip storage parsing.
		if (connection.isVersionAtLeast(ServerVersion.fromMajorMinor(3, 3))) {

			/*
			 * Create hint label
			 */
			storageEngineHint = new org.eclipse.swt.widgets.Label(panel, SWT.WRAP);
			storageEngineHint.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

			/*
			 * Create JSON editor
			 */
			storageEditor = new ContentAssistHelper(panel, Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON,
					1030);
			storageEditor.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
			// Starts as an empty JSON object so an untouched editor still parses.
			storageEditor.setText("{\n}");
		} else {
			storageEngineHint = new org.eclipse.swt.widgets.Label(panel, SWT.WRAP);
			storageEngineHint.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, true).create());
			storageEngineHint.setAlignment(SWT.CENTER);
		}

		return panel;
	}

	protected Composite createValidationControls(final Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().columns(1).build());

		/*
		 * Create group for level/action combos row
		 */
		final Composite comboRow = new Composite(panel, SWT.NONE);
		comboRow.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		comboRow.setLayout(GridLayoutBuilder.swtDefaults().columns(4).build());

		/*
		 * Create level label
		 */
		new org.eclipse.swt.widgets.Label(comboRow, SWT.NONE).setText("Validation Level:");

		/*
		 * Create level combo
		 */
		levelCombo = (org.eclipse.swt.widgets.Combo) WidgetFactory2.comboFactory.createWidget(comboRow);
		levelCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		levelCombo.setItems(ValidationChoices.LEVELS);
		// Index 1 of LEVELS is "strict", the initial level; the action combo below starts at index
		// 0, "error".
		levelCombo.select(1);

		/*
		 * Create action label
		 */
		new org.eclipse.swt.widgets.Label(comboRow, SWT.NONE).setText("Validation Action:");

		/*
		 * Create action combo
		 */
		actionCombo = (org.eclipse.swt.widgets.Combo) WidgetFactory2.comboFactory.createWidget(comboRow);
		actionCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		actionCombo.setItems(ValidationChoices.ACTIONS);
		actionCombo.select(0);

		/*
		 * Create hint label
		 */
		validationHint = new org.eclipse.swt.widgets.Label(panel, SWT.WRAP);
		validationHint.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		/*
		 * Create JSON editor
		 */
		validatorEditor = new ContentAssistHelper(panel, Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON,
				1030);
		validatorEditor.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
		validatorEditor.setText("{\n}");

		return panel;
	}

	protected Composite createValidatorSection(final Composite parent) {
		final Composite panel;
		// Validator editing is offered only on server 3.2 or later and for a non-system database;
		// otherwise the tab holds a hint label, and validatorEditor, levelCombo and actionCombo
		// stay null.
		final boolean showValidationHint = !connection.isVersionAtLeast(ServerVersion.fromMajorMinor(3, 2))
				|| !CollectionNode3.isNonSystemDatabase(databaseName);

		if (showValidationHint) {
			panel = new Composite(parent, SWT.NONE);

			/*
			 * Create empty hint label
			 */
			validationHint = new org.eclipse.swt.widgets.Label(panel, SWT.WRAP);
			validationHint.setAlignment(SWT.CENTER);
			validationHint.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, true).create());
		} else {
			panel = createValidationControls(parent);
		}

		// Applied in both branches, so it replaces the one-column layout set by
		// createValidationControls with a one-column layout that has margins of 10.
		panel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(10, 10).columns(1).build());

		return panel;
	}

	/*
	 * @see Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(final int buttonId) {
		// Validate JSON parses only the editor on the selected tab; the parse methods report
		// errors themselves, so a null result needs no message here.
		if (buttonId == IDialogConstants.DETAILS_ID) {
			if (sections.getSelection().getControl() == storagePanel) {
				if (storageEditor != null) {
					if (parseStorageConfig() != null) {
						MessageDialogs.showInformation(getShell(), "JSON Validation",
								"Storage engine configuration contains valid JSON");
					}
				}
			}

			if (sections.getSelection().getControl() == validatorPanel) {
				if (validatorEditor != null) {
					if (parseValidator() != null) {
						MessageDialogs.showInformation(getShell(), "JSON Validation", "Validator document contains valid JSON");
					}
				}
			}
		}

		// Every button id, including Validate JSON, is still passed to the base class.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void afterCreate() {

		/*
		 * Let the info bar populate its fields.
		 */
		detailsPanel.applyConnection(connection, 25);
		detailsPanel.setQualifiedText(databaseName, 25);
		detailsPanel.layout(true, true);

		// Default hint text; the version and system-database checks further down overwrite it when
		// validation is unavailable.
		if (validationHint != null) {
			validationHint.setText("Enter the validator document for this collection:");
		}

		if (validatorEditor != null) {
			if (validationSettings != null && validationSettings.validator != null) {
				// A preset validator is written as indented JSON; otherwise the editor resets to
				// an empty object.
				validatorEditor.getDocument().set(validationSettings.validator.toJson(JsonWriterSettings.builder().indent(true).build()));
			} else {
				validatorEditor.setText("{\n}");
			}
		}

		// The preset level is applied only when it equals one of LEVELS; any other value keeps the
		// "strict" default.
		if (levelCombo != null && validationSettings != null) {
			for (int i = 0; i < ValidationChoices.LEVELS.length; i++) {
				if (ValidationChoices.LEVELS[i].equals(validationSettings.validationLevel)) {
					levelCombo.setText(validationSettings.validationLevel);
				}
			}
		}

		// Same matching rule for the action; an unmatched value keeps "error".
		if (actionCombo != null && validationSettings != null) {
			for (int i = 0; i < ValidationChoices.ACTIONS.length; i++) {
				if (ValidationChoices.ACTIONS[i].equals(validationSettings.validationAction)) {
					actionCombo.setText(validationSettings.validationAction);
				}
			}
		}

		if (storageEngineHint != null) {
			// This hint text depends on version 3.0, separately from the 3.3 check that decides
			// whether the storage editor exists.
			if (connection.isVersionAtLeast(ServerVersion.fromMajorMinor(3, 0))) {
				storageEngineHint.setText("Enter the configuration to the storage engine:");
			} else {
				storageEngineHint.setText("Store engine support is available as of MongoDB 3.0");
			}
		}

		// These branches repeat the conditions under which createValidatorSection built
		// validationHint as the centred label, so it is non-null here.
		if (!connection.isVersionAtLeast(ServerVersion.fromMajorMinor(3, 2))) {
			validationHint.setText("Validation support is available as of MongoDB 3.2");
		} else if (!CollectionNode3.isNonSystemDatabase(databaseName)) {
			validationHint.setText("Validation is not available for databases admin, local, config.");
		}

		// Runs last so the name field shows collectionName.
		nameText.setText(collectionName);
	}

	/*
	 * @see Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// On a failed check the dialog stays open; validateInput has already shown the message and
		// moved focus.
		if (!validateInput())
			return; // user error

		super.okPressed();
	}

	/**
	 * Returns false for a null or disposed field, so a missing widget never counts as blank;
	 * hasText likewise returns false for it.
	 */
	private boolean isBlankText(final org.eclipse.swt.widgets.Text field) {
		return !SwtUtils.isWidgetDisposedOrNull(field) && StringUtils.isBlank(field.getText());
	}

	private boolean hasText(final org.eclipse.swt.widgets.Text field) {
		return !SwtUtils.isWidgetDisposedOrNull(field) && !StringUtils.isBlank(field.getText());
	}

	/**
	 * Checks run in this order: capped sizes, storage JSON, collection name, namespace, validator
	 * JSON, time series fields, clustered name. The first failure shows a message and returns
	 * false. Results are stored in fields as each check passes, so fields set before a failing
	 * check keep their new values.
	 */
	protected boolean validateInput() {
		if (cappedButton != null) {
			this.capped = cappedButton.getSelection();
		}

		if (capped) {
			if (isBlankText(maxSizeText)) {
				MessageDialogs.showInformation(getShell(), "Maximum Size",
						"Please enter a valid size in order to create capped collection.");
				sections.selectControl(optionsPanel);
				maxSizeText.setFocus();
				return false;
			}

			/*
			 * Validate the collection size
			 */
			try {
				// Values such as "0" or "-5" fail the range check below; non-digits, or values
				// past Long.MAX_VALUE such as 9223372036854775808, throw NumberFormatException.
				maxSizeBytes = Long.parseLong(maxSizeText.getText());
				if (maxSizeBytes < 1) {
					MessageDialogs.showInformation(getShell(), "Maximum Size",
							"Please enter a valid size. Valid range is 0 < size \u2264 9223372036854775807.");
					sections.selectControl(optionsPanel);
					maxSizeText.setFocus();
					return false;
				}
			} catch (final NumberFormatException ex) {
				MessageDialogs.showInformation(getShell(), "Maximum Size", "Please enter a valid size.");
				sections.selectControl(optionsPanel);
				maxSizeText.setFocus();
				return false;
			}

			/*
			 * Validate the document limit
			 */
			try {
				// The document limit is optional; a blank field leaves maxDocuments unchanged.
				if (hasText(maxDocumentsText)) {
					maxDocuments = Long.parseLong(maxDocumentsText.getText());
					// The long cast keeps the sum from overflowing int, so the upper bound is
					// 2147483648: 2147483647 is accepted and 2147483648 is rejected.
					if (maxDocuments < 1 || maxDocuments >= Integer.MAX_VALUE + (long)1) {
						MessageDialogs.showInformation(getShell(), "Maximum Number Of Documents",
								"Please enter a valid maximum number of documents. Valid range is 0 < number" + " < "
										+ (Integer.MAX_VALUE + (long)1) + ".");
						sections.selectControl(optionsPanel);
						maxDocumentsText.setFocus();
						return false;
					}
				}
			} catch (final NumberFormatException ex) {
				MessageDialogs.showInformation(getShell(), "Maximum Number Of Documents",
						"Please enter a valid maximum number of documents. Valid range is 0 < number" + " < "
								+ (Integer.MAX_VALUE + (long)1) + ".");
				sections.selectControl(optionsPanel);
				maxDocumentsText.setFocus();
				return false;
			}
		}

		/*
		 * Validate the storage engine options
		 */
		if (storageEditor != null) {
			// parseStorageConfig shows its own error and selects the tab, so a null result just
			// stops here.
			final DocumentField2 storageDocumentField = parseStorageConfig();
			if (storageDocumentField == null)
				return false;

			/*
			 * Keep the storage engine options text
			 */
			storageEngineConfig = storageEditor.getText();
		}

		/*
		 * Validate the collection name
		 */
		collectionName = nameText.getText();
		// Only the first reported name error is shown.
		final List<String> nameErrors = NameValidator.validateCollectionName(collectionName);
		if (!nameErrors.isEmpty()) {
			MessageDialogs.showInformation(getShell(), "Add Collection", nameErrors.get(0));
			return false;
		}

		/*
		 * Validate the namespace
		 */
		final Optional<String> namespaceError = NameValidator.validateNamespace(connection, databaseName,
				collectionName);
		// The namespace check uses the connection and the database name as well as the collection
		// name.
		if (namespaceError.isPresent()) {
			MessageDialogs.showInformation(getShell(), "Add Collection", namespaceError.get());
			return false;
		}

		/*
		 * Evaluate the validator
		 */
		if (validatorEditor != null) {
			final DocumentField2 validatorDocument = parseValidator();
			if (validatorDocument == null)
				return false;

			/*
			 * Generate the options document
			 */
			validationSettings = new ValidationSettings();
			// The parsed editor content is converted to a document and then to BSON; level and
			// action are taken from the combos' current text.
			validationSettings.validator = MongoUtils.toBsonDocument(DocumentConverter.toDocument(validatorDocument));
			validationSettings.validationLevel = levelCombo.getText();
			validationSettings.validationAction = actionCombo.getText();
		}

		/*
		 * Set the collection type.
		 */
		if (timeSeriesButton != null) {
			timeSeries = timeSeriesButton.getSelection();

			/*
			 * If a time series collection, validate the timeSeries properties.
			 */
			if (timeSeries) {
				if (isBlankText(timeFieldText)) {
					MessageDialogs.showInformation(getShell(), "Time Field",
							"Please enter a valid time field in order to create time series collection.");
					sections.selectControl(optionsPanel);
					timeFieldText.setFocus();
					return false;
				}

				// The time field text is used as typed; the meta field is added only when it is
				// non-blank.
				final TimeSeriesOptions options = new TimeSeriesOptions(timeFieldText.getText());
				if (metaFieldText != null && hasText(metaFieldText)) {
					options.metaField(metaFieldText.getText());
				}

				if (granularityCombo != null) {
					// For example, "minutes" is upper-cased to MINUTES for valueOf.
					options.granularity(TimeSeriesGranularity.valueOf(((String) granularityCombo.getSelectedValue()).toUpperCase()));
				}

				// Stored before the expire check, so a rejected expire value still leaves these
				// options set.
				timeSeriesOptions = options;

				if (expireText != null && hasText(expireText)) {

					try {
						// Negative values are rejected and 0 is allowed; text that is not a long,
						// such as "10s", goes to the catch.
						this.expireAfterSeconds = Long.parseLong(expireText.getText());
						if (expireAfterSeconds < 0) {
							MessageDialogs.showInformation(getShell(), "Expire After Seconds",
									"Please enter a valid Expire After Seconds. Must be >=0. ");
							sections.selectControl(optionsPanel);
							expireText.setFocus();
							return false;
						}
					} catch (final NumberFormatException ex) {
						MessageDialogs.showInformation(getShell(), "Expire After Seconds",
								"Please enter a valid Expire After Seconds. "
										+ "Valid range is 0 < number < " + (Integer.MAX_VALUE + (long)1) + ".");
						sections.selectControl(optionsPanel);
						expireText.setFocus();
						return false;
					}
				}
			}
		}

		/*
		 * Set options for a clustered collection
		 */
		if (clusteredButton != null) {
			this.clustered = clusteredButton.getSelection();
			// The index name is taken only when non-blank; otherwise clusteredIndexName keeps its
			// previous value, null for a fresh dialog.
			if (clustered && hasText(indexNameText)) {
				this.clusteredIndexName = indexNameText.getText();
			}
		}

		return true;
	}

	private DocumentField2 parseValidator() {
		try {
			return new ExtendedJsonParser().parseSimple(validatorEditor.getText(), false);
		} catch (final ParseException2 ex) {
			MessageDialogs.showInformation(getShell(), "JSON Validation",
					"Validator contains invalid JSON:\n\n" + ex.getMessage() + " at line " + ex.getLine() + ", col "
							+ ex.getColumn());
			// Switches to the Validator tab and selects in the editor at the error offset.
			selectValidatorError(ex.getOffset(), ex.getOffset());
		}

		return null;
	}

	protected void updateButtonBarVisibility() {
		/*
		 * Get the Validate JSON button
		 */
		final org.eclipse.swt.widgets.Button button = getButton(IDialogConstants.DETAILS_ID);
		// getButton returns null before createButtonsForButtonBar has run, for example when a tab
		// event arrives while the dialog is being built.
		if (button == null)
			return; // button bar not created yet

		// Show the Validate button only on the JSON editor pages
		final Control currentControl = sections.getSelection().getControl();
		button.setVisible(currentControl != null && (currentControl == storagePanel || currentControl == validatorPanel));
	}

	private DocumentField2 parseStorageConfig() {
		try {
			return new ExtendedJsonParser().parseSimple(storageEditor.getText(), false);
		} catch (final ParseException2 ex) {
			MessageDialogs.showInformation(getShell(), "JSON Validation",
					"Storage engine configuration contains invalid JSON:\n\n" + ex.getMessage() + " at line "
							+ ex.getLine() + ", col " + ex.getColumn());
			sections.selectControl(storagePanel);
			// After switching to the Storage Engine tab, selects at the error offset in its editor
			// and gives the editor focus.
			storageEditor.selectRange(ex.getOffset(), ex.getOffset());
			storageEditor.setFocus();
		}

		return null;
	}

	protected void selectValidatorError(final int offset, final int length) {
		/*
		 * Show the Validator tab.
		 */
		sections.selectControl(validatorPanel);

		/*
		 * Select the error position.
		 */
		validatorEditor.selectRange(offset, length);
		validatorEditor.setFocus();
	}

	/**
	 * Reflects the capped radio as of the last validateInput run.
	 */
	public boolean isCapped() {
		return capped;
	}

	public long getMaxSizeBytes() {
		return maxSizeBytes;
	}

	public long getMaxDocuments() {
		return maxDocuments;
	}

	public String getStorageEngineConfig() {
		return storageEngineConfig;
	}

	public ValidationSettings getCollectionOptions() {
		return validationSettings;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * Empty when the server was below 3.4 and no collation tab was built; otherwise the panel's
	 * own result.
	 */
	public Optional getCollation() {
		if (collationPanel == null) {
			return Optional.empty();
		}
		return collationPanel.getCollationDocument();
	}

	/**
	 * Returns null unless clustered was chosen; the key is {_id: 1} with the unique flag true, and
	 * a name is set only when one was entered.
	 */
	public ClusteredIndexOptions getClusteredIndexOptions() {
		if (!clustered) {
			return null;
		}

		final ClusteredIndexOptions options = new ClusteredIndexOptions(new BsonDocument("_id", new BsonInt32(1)),
				true);

		if (clusteredIndexName != null) {
			options.name(clusteredIndexName);
		}

		return options;
	}

	/**
	 * Null unless a time series collection was chosen and its time field passed validation, or the
	 * setter was used.
	 */
	public TimeSeriesOptions getTimeSeriesOptions() {
		return timeSeriesOptions;
	}

	public void setTimeSeriesOptions(final TimeSeriesOptions options) {
		this.timeSeriesOptions = options;
	}

	/**
	 * Meaningful only when isTimeSeries is true; otherwise it holds 0 or a value from the setter.
	 */
	public long getExpireAfterSeconds() {
		return expireAfterSeconds;
	}

	public void setExpireAfterSeconds(final long seconds) {
		this.expireAfterSeconds = seconds;
	}

	/**
	 * Set from the time series radio only where that radio exists; otherwise false.
	 */
	public boolean isTimeSeries() {
		return timeSeries;
	}
}
