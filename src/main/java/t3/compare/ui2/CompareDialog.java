/*
 * Builds a modal SWT/JFace dialog that edits a ComparisonConfig for comparing a source and a
 * target collection across four tabs: Match On, Compare, Filter and Projection. The constructor
 * copies the config's match, compare and ignored rules into three FieldMatcher working lists,
 * which the three JFace table viewers then edit in place through add and remove helpers.
 * createDialogArea builds every widget and sets its initial state from the config. afterCreate
 * then adds the connection info bars and loads the filter and projection texts into the editors.
 * okPressed runs later on the UI thread: it prunes blank rows, validates the JSON and the required
 * lists, and writes the config only once checks pass.
 */
package t3.compare.ui2;

import com.google.common.base.Strings;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatchRule;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.compare.PathMode;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import t3.utils.datefilter.ParseException2;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.FocusableTableViewer;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.verify.NonNegativeIntVerifier;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

/**
 * State is shared across pages through fields. Widgets created in the create*Page methods are read
 * back in okPressed, so each must exist before OK can be pressed. The three FieldMatcher lists are
 * the single source of truth for the tables.
 */
public class CompareDialog extends BaseDialog2 {
    /**
     * These are working copies bound as viewer input. Only okPressed hands them to the config, so
     * closing with Cancel leaves the config's own rule lists unchanged.
     */
    private final FieldMatcher matchFields = new FieldMatcher();
    private final FieldMatcher compareFields = new FieldMatcher();
    private final FieldMatcher ignoredFields = new FieldMatcher();

    /**
     * A single parser is reused for every filter and projection check in okPressed. Filter parse
     * results are discarded; only a thrown ParseException2 matters. Projection results are passed
     * on to validateProjection.
     */
    private ExtendedJsonParser jsonParser = new ExtendedJsonParser();
    ComparisonConfig config;
    ContentAssistHelper sourceFilter;
    private ContentAssistHelper targetFilter;
    ContentAssistHelper sourceProjection;
    private ContentAssistHelper targetProjection;
    TabFolder2 tabFolder;

    /**
     * This stays null until setDocument is called. Each create*Table method passes the current
     * value to its FieldNameEditingSupport, so a document set before the dialog area exists still
     * reaches all three tables.
     */
    private DocumentField2 documentFilter = null;

    private FieldNameEditingSupport compareFieldsEditing = null;
    private FocusableTableViewer compareFieldsViewer;
    FocusableTableViewer matchFieldsViewer;
    private FieldNameEditingSupport matchFieldsEditing;
    Button compareAllButton;
    Button sameFilterButton;
    Button sameProjectionButton;
    ContentAssistHelper filterEditor;
    ContentAssistHelper projectionEditor;
    Table matchTable;
    Table compareTable;
    Table ignoredTable;
    Button matchIdButton;
    Button compareSpecificButton;
    Button compareAllExceptButton;
    private FieldNameEditingSupport ignoredEditing;
    private FocusableTableViewer ignoredViewer;
    /**
     * The text is read only in okPressed, where it is parsed as an int.
     */
    private Text batchSizeText;
    Button numberEqualButton;
    Button fuzzyButton;
    /**
     * These are kept as Connection4 values. afterCreate builds a Connection3 from each one for its
     * info bar.
     */
    private final Connection4 sourceConnection;
    private final Connection4 targetConnection;
    /**
     * This is the root composite returned from createDialogArea and laid out again at the end of
     * afterCreate. The contentArea parameter of showSpecificFieldsPanel and showIgnoredFieldsPanel
     * shadows this field and receives the compare page instead.
     */
    private Composite contentArea;
    /**
     * The source and target panels are two-column composites. Their first column holds the
     * Source:/Target: label, and afterCreate adds a DatabaseInfoBar into each one.
     */
    private Composite sourcePanel;
    private Composite targetPanel;

    /**
     * The constructor only copies data and sets shell options; no widgets exist yet. The config
     * reference is kept so okPressed can write the edited values back into the same object the
     * caller passed in.
     */
    public CompareDialog(final Shell parentShell, ComparisonConfig config, Connection4 sourceConnection, Connection4 targetConnection) {
        super(parentShell);
        this.config = config;

        // make deep copies of all match, compare, and ignored fields
        for(FieldMatchRule field : this.config.getMatchFields())
            matchFields.add(new FieldMatchRule(field));
        for(FieldMatchRule field : this.config.getComparisonFields())
            compareFields.add(new FieldMatchRule(field));
        for(FieldMatchRule field : this.config.getIgnoredFields())
            ignoredFields.add(new FieldMatchRule(field));

        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;

        // Blocking on open makes JFace's open() return only after the dialog closes, so the caller
        // can read the updated config right after it.
        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE); // modal, resizable, with title and close button
        setTitle("Comparison Configuration");
    }

    /**
     * OK is created as the default button, so pressing Enter routes to okPressed. Cancel is not
     * overridden here and never writes to the config.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    /**
     * The order of the addTab calls fixes the tab indices that okPressed passes to setSelection: 0
     * Match On, 1 Compare, 2 Filter, 3 Projection. Reordering these calls means updating those
     * numbers too.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        contentArea = new Composite(parent, SWT.NONE);
        // The minimum size of 700 by 500 keeps the tables and editors usable when the shell is
        // shrunk.
        contentArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).minSize(700, 500).create());
        contentArea.setLayout(GridLayoutBuilder.create().build());

        // The panels are created empty here; their database info bars are added in afterCreate.
        createConnectionPanels(contentArea);

        tabFolder = new TabFolder2(contentArea, true);
        tabFolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        tabFolder.addTab("Match On", createMatchPage(tabFolder));
        tabFolder.addTab("Compare", createComparePage(tabFolder));
        tabFolder.addTab("Filter", createFilterPage(tabFolder));
        tabFolder.addTab("Projection", createProjectionPage(tabFolder));

        return contentArea;
    }

    private void createConnectionPanels(Composite parent) {
        // This width hint for the label column is 40 on Windows and 50 on other platforms. Both
        // the Source: and Target: wrappers get the same hint, so their label columns are equally
        // wide.
        int topLabelWidth= Platform2.isWindows() ? 40 : 50;

        Composite panelWrapper = new Composite(parent, SWT.NONE);
        panelWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        panelWrapper.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 5, 10).build());

        sourcePanel = new Composite(panelWrapper, SWT.NONE);
        sourcePanel.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        sourcePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        // The wrapper takes the first of the panel's two columns and is vertically centered. The
        // second column is left free for the info bar that afterCreate adds.
        Composite leftReverseWrapper = new Composite(sourcePanel, SWT.NONE);
        leftReverseWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(topLabelWidth, -1).create());
        leftReverseWrapper.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        Label label = new Label(leftReverseWrapper, SWT.NONE);
        label.setText("Source:");
        label.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        targetPanel = new Composite(panelWrapper, SWT.NONE);
        targetPanel.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        targetPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        Composite rightReverseWrapper = new Composite(targetPanel, SWT.NONE);
        rightReverseWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(topLabelWidth, -1).create());
        rightReverseWrapper.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        label = new Label(rightReverseWrapper, SWT.NONE);
        label.setText("Target:");
        label.setLayoutData(LayoutDataBuilder.fillDefaults().create());
    }

    /**
     * The page holds two editor layouts in a StackLayout: a single shared editor and a
     * source/target pair. Which one is shown follows the checkbox. okPressed reads only the
     * editors that match the checkbox state.
     */
    private Composite createFilterPage(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 10).margins(5, 5, 5, 5).build());

        Composite header = new Composite(page, SWT.NONE);
        header.setLayout(FormLayouts.createGridLayout(2));
        header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        Label label = new Label(header, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        label.setText("Enter the filter criteria to limit the set of documents to compare:");
        SwtUtils.createToolBar(header, "Enter the (source and target) JSON filter criteria to limit the set of documents from the source and target collection to compare.\n\nUse the same JSON syntax you would use to specify the criteria inside a db.collection.find(...) call.");

        sameFilterButton = new Button(page, SWT.CHECK);
        sameFilterButton.setText("&Use the same filter criteria for source and target");
        sameFilterButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).create());
        // The checkbox starts checked when both stored filter strings are equal under
        // Objects.equals, which includes both being null. For example, "{}" and "{}" check it,
        // while "{a:1}" and "{}" leave it unchecked.
        sameFilterButton.setSelection(Objects.equals(config.getSourceConfig().getFilterQuery(), config.getTargetConfig().getFilterQuery()));

        // A StackLayout shows only its topControl, but both child composites keep existing. Text
        // typed in the hidden editors therefore survives toggling the checkbox.
        Composite stackComposite = new Composite(page, SWT.NONE);
        stackComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        StackLayout stack = new StackLayout();
        stackComposite.setLayout(stack);

        Composite singleFilter = new Composite(stackComposite, SWT.NONE);
        singleFilter.setLayout(FormLayouts.createGridLayout(1));
        label = new Label(singleFilter, SWT.NONE);
        label.setText("Filter criteria");
        // The shared editor is filled with the source filter text in afterCreate. The border style
        // is left off on Mac.
        this.filterEditor = new ContentAssistHelper(singleFilter,  Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
        this.filterEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        Composite splitFilter = new Composite(stackComposite, SWT.NONE);
        splitFilter.setLayout(FormLayouts.createGridLayout(2));
        label = new Label(splitFilter, SWT.NONE);
        label.setText("Source filter criteria");
        label = new Label(splitFilter, SWT.NONE);
        label.setText("Target filter criteria");
        this.sourceFilter = new ContentAssistHelper(splitFilter, Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
        this.sourceFilter.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        this.targetFilter = new ContentAssistHelper(splitFilter, Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
        this.targetFilter.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // Switching faces is delegated to a listener that gets the stack, both faces and the stack
        // composite. This method sets topControl only once, for the initial state.
        sameFilterButton.addSelectionListener(new FilterStackSwitchListener(this, stack, singleFilter, splitFilter, stackComposite));
        // The initial face must agree with the checkbox, because okPressed picks which editors to
        // validate and save from the checkbox, not from what is visible.
        stack.topControl = sameFilterButton.getSelection() ? singleFilter : splitFilter;

        return page;
    }

    /**
     * This page mirrors the filter page with projection editors. The shared editor is loaded from
     * the source projection in afterCreate, and okPressed additionally checks the parsed result
     * through validateProjection.
     */
    private Composite createProjectionPage(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 10).margins(5, 5, 5, 5).build());

        Composite header = new Composite(page, SWT.NONE);
        header.setLayout(FormLayouts.createGridLayout(2));
        header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        Label label = new Label(header, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        label.setText("Enter the projection to limit the fields to compare:");
        SwtUtils.createToolBar(header, "Enter the (source and target) JSON projection to limit fields from the source and target collection to compare.\n\nUse the same JSON syntax you would use to specify the criteria inside a db.collection.find(...) call.");

        sameProjectionButton = new Button(page, SWT.CHECK);
        sameProjectionButton.setText("&Use the same projection for source and target");
        sameProjectionButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).create());
        // As with filters, equal stored projection strings, including both null, start the page in
        // shared-editor mode.
        sameProjectionButton.setSelection(Objects.equals(config.getSourceConfig().getProjectionFields(), config.getTargetConfig().getProjectionFields()));

        Composite stackComposite = new Composite(page, SWT.NONE);
        stackComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        StackLayout stack = new StackLayout();
        stackComposite.setLayout(stack);

        Composite singleFilter = new Composite(stackComposite, SWT.NONE);
        singleFilter.setLayout(FormLayouts.createGridLayout(1));
        label = new Label(singleFilter, SWT.NONE);
        label.setText("Projection");
        this.projectionEditor = new ContentAssistHelper(singleFilter,  Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
        this.projectionEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        Composite splitFilter = new Composite(stackComposite, SWT.NONE);
        splitFilter.setLayout(FormLayouts.createGridLayout(2));
        label = new Label(splitFilter, SWT.NONE);
        label.setText("Source projection");
        label = new Label(splitFilter, SWT.NONE);
        label.setText("Target projection");
        this.sourceProjection = new ContentAssistHelper(splitFilter, Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
        this.sourceProjection.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        this.targetProjection = new ContentAssistHelper(splitFilter, Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
        this.targetProjection.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // The listener gets the same stack and faces so it can swap them when the checkbox
        // changes; the initial face is set on the next line.
        sameProjectionButton.addSelectionListener(new StackSwitchListener(this, stack, singleFilter, splitFilter, stackComposite));
        stack.topControl = sameProjectionButton.getSelection() ? singleFilter : splitFilter;

        return page;
    }

    /**
     * The page lets the user choose between matching on '_id' and matching on a custom list. The
     * list edits the matchFields working copy through a single-column table with Add and Remove
     * buttons, a context menu, double-click handling and a remove shortcut. Enablement is set at
     * the end from the config, after every listener is attached.
     */
    private Composite createMatchPage(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 10).margins(5, 5, 5, 5).columns(2).build());

        Composite header = new Composite(page, SWT.NONE);
        header.setLayout(FormLayouts.createGridLayout(2));
        header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        Label label = new Label(header, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        label.setText("Enter fields that source and target documents need to match on:");
        SwtUtils.createToolBar(header, "The specified match fields will be used to determine which document from the source collection should be compared to which document from the target collection.\n\nIt is highly recommended to choose fields\n  1) that have only unique values, and\n  2) for which the collections have an index.");

        // Both radio buttons share the page as their parent, so SWT makes them mutually exclusive.
        // The compare-page radios live in a different composite and form a separate group.
        this.matchIdButton = new Button(page, SWT.RADIO);
        matchIdButton.setText("&Match on '_id'");
        matchIdButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());

        Button fieldsButton = new Button(page, SWT.RADIO);
        fieldsButton.setText("Match on &selected fields");
        fieldsButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());

        Link link2 = new Link(page, SWT.PUSH);
        link2.setText("When not matching on '_id', consider <a>omitting or ignoring</a> '_id' in the comparison");
        link2.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).indent(15, 0).create());
        // Link clicks are handled by a listener constructed with the dialog itself.
        link2.addSelectionListener(new SelectIndexOneListener(this));

        Button nullMissing = new Button(page, SWT.CHECK);
        nullMissing.setText("Treat fields with null values as missing fields");
        nullMissing.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).indent(15, 0).create());
        // The listener is attached before the initial selection is set. SWT's setSelection does
        // not send Selection events, so the explicit notifyListeners below runs the listener once
        // for the initial state.
        nullMissing.addSelectionListener(new CheckboxListener(this, nullMissing));
        nullMissing.setSelection(config.isTreatNullAsMissing());
        nullMissing.notifyListeners(SWT.Selection, null);
        // The match-on-id listener gets the other radio and the null-as-missing checkbox, so it
        // can act on both when the choice changes.
        matchIdButton.addSelectionListener(new ToggleTableEnableListener(this, fieldsButton, nullMissing));

        Composite matchTableComposite = new Composite(page, SWT.NONE);
        matchTableComposite.setLayoutData(LayoutDataBuilder.fillDefaults().indent(15, 0).grab(true, true).create());
        // The factory's widget is cast to Table; the TableColumnLayout set on the wrapper
        // composite then sizes its columns.
        matchTable = (Table) WidgetFactory2.tableFactory.createWidget(matchTableComposite);
        TableColumn fieldColumn = new TableColumn(matchTable, SWT.NONE);
        fieldColumn.setText("Match Field");
        TableColumnLayout columnLayout = new TableColumnLayout();
        // With a single column of weight 1, the Match Field column takes the full table width.
        columnLayout.setColumnData(fieldColumn, new ColumnWeightData(1));
        matchTableComposite.setLayout(columnLayout);

        matchFieldsViewer = new FocusableTableViewer(matchTable);
        TableViewerColumn fieldsViewerColumn = new TableViewerColumn(matchFieldsViewer, fieldColumn);
        fieldsViewerColumn.setLabelProvider(new FieldLabelProvider(this));
        matchFieldsEditing = new FieldNameEditingSupport(matchFieldsViewer);
        // documentFilter is usually still null here. setDocument reloads the names later if the
        // document arrives after the table exists.
        matchFieldsEditing.loadFieldNames(documentFilter);
        fieldsViewerColumn.setEditingSupport(matchFieldsEditing);
        // The focus cell manager and the editor activation strategy tie cell editing to the
        // focused cell, which lets editElement in addMatchField open the editor directly on a new
        // row.
        TableViewerFocusCellManager manager = new TableViewerFocusCellManager(matchFieldsViewer, new FocusCellProvider(matchFieldsViewer));
        matchFieldsViewer.setFocusCellManager(manager);
        final ColumnEditorActivation toUse = new ColumnEditorActivation(matchFieldsViewer);
        TableViewerEditor.create(matchFieldsViewer, manager, toUse, 40);
        matchFieldsViewer.setContentProvider(new ActionContentProvider(this));
        // The viewer's input is the matchFields working list itself. add and remove change that
        // list and then call refresh so the rows follow.
        matchFieldsViewer.setInput(matchFields);

        matchTable.addMouseListener(new DoubleClickActionHandler(this));

        Menu contextMenu = new Menu(matchTable);
        matchTable.setMenu(contextMenu);
        contextMenu.addMenuListener(new TableRowMenu(this, contextMenu));

        ShortcutTable shortcuts = new ShortcutTable();
        // The remove-item shortcut is bound on the table and calls removeMatchFields, the same
        // method the Remove button uses.
        shortcuts.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).execute(this::removeMatchFields);
        ShortcutListeners.attachKeyListeners(matchTable, shortcuts);

        final Composite buttons = new Composite(page, SWT.NONE);
        buttons.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).create());
        buttons.setLayout(GridLayoutBuilder.create().spacing(5, 2).marginSize(0, 0).build());
        final Button add = new Button(buttons, SWT.PUSH);
        add.setText("&Add");
        add.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        add.setAlignment(SWT.CENTER);
        add.addSelectionListener(new AddMatchFieldListener(this));
        final Button remove = new Button(buttons, SWT.PUSH);
        remove.setText("R&emove");
        remove.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        // Remove starts disabled, but the code below overrides this from the radio choice. The
        // table selection listener also receives this button.
        remove.setEnabled(false);
        remove.setAlignment(SWT.CENTER);
        remove.addSelectionListener(new RemoveMatchFieldsListener(this));

        label = new Label(page, SWT.NONE);
        label.setText("Hint: For better performance, it is recommended to use a single match field");
        label.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).indent(15, 0).create());

        // The selection listener gets the Remove button so it can update it as rows are selected.
        matchTable.addSelectionListener(new ButtonSelectionEnabler(this, remove));

        fieldsButton.addSelectionListener(new SubOptionsToggleListener(this, fieldsButton, add, remove));

        // Because setSelection fires no events, the enablement of Add, Remove, the table and the
        // checkbox is set explicitly here to match the stored match-on-id choice.
        matchIdButton.setSelection(config.isMatchOnId());
        fieldsButton.setSelection(!config.isMatchOnId());
        add.setEnabled(fieldsButton.getSelection());
        remove.setEnabled(fieldsButton.getSelection());
        matchTable.setEnabled(!config.isMatchOnId());
        nullMissing.setEnabled(!config.isMatchOnId());
        // The checkbox selection is applied a second time, after the listener run above and the
        // enablement changes, so the final state comes from the config.
        nullMissing.setSelection(config.isTreatNullAsMissing());

        return page;
    }

    /**
     * The page holds the batch size, the numeric equality options and three compare modes. Two of
     * the modes have a rule panel, and only the panel for the chosen mode is given room; the
     * others are collapsed to zero size. Inside this method, the locals compareFields and
     * ignoredFields are composites that shadow the FieldMatcher fields of the same names.
     */
    private Composite createComparePage(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 5).margins(5, 5, 5, 5).build());

        Composite batchHeader = new Composite(page, SWT.NONE);
        batchHeader.setLayout(FormLayouts.createGridLayout(4));
        batchHeader.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        Label label = new Label(batchHeader, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        label.setText("Compare documents in batches of");
        batchSizeText = (Text) WidgetFactory2.textFactory.createWidget(batchHeader);
        batchSizeText.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(75, -1).create());
        // Concatenating with an empty string turns the int into decimal text; for example, a batch
        // size of 1000 becomes "1000".
        batchSizeText.setText("" + config.getBatchSize());
        // The verifier is applied to every edit of the text. okPressed still guards the parse with
        // a catch.
        batchSizeText.addVerifyListener(new NonNegativeIntVerifier());
        label = new Label(batchHeader, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        label.setText("documents");
        SwtUtils.createToolBar(batchHeader, "This specifies the number of documents that will be read in one batch into memory for comparison.\n\nIn general, the larger this number, the faster the comparison will proceed, but the more memory is needed.\n\nIf this number becomes too large, the resulting match query that needs to be run on the target server for each batch of source documents might also become too large to fit into the maximum BSON size of 16MB per query.\n\n1000 is the default batch size.");

        Composite numberHeader = new Composite(page, SWT.NONE);
        numberHeader.setLayout(FormLayouts.createGridLayout(2));
        numberHeader.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).indent(0, 5).create());
        numberEqualButton = new Button(numberHeader, SWT.CHECK);
        numberEqualButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        numberEqualButton.setText("Treat all Number types (Int32, Int64, Double) as equal");
        numberEqualButton.setSelection(config.isNumbersEqual());
        // This checkbox gets a listener built from the dialog. When the page is built, its state
        // decides whether the fuzzy option is offered.
        numberEqualButton.addSelectionListener(new ExclusiveCheckListener(this));
        SwtUtils.createToolBar(numberHeader, "If left unchecked, NumberInt(5), NumberLong(5), and 5.0 will be considered different values and and will show up as differences.\n\nIf checked, equal values in Int32, Int64 and Double fields will be considered equal and not show up as differences.");

        Composite floatHeader = new Composite(page, SWT.NONE);
        floatHeader.setLayout(FormLayouts.createGridLayout(3));
        floatHeader.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).indent(0, 5).create());
        fuzzyButton = new Button(floatHeader, SWT.CHECK);
        fuzzyButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        fuzzyButton.setText("Fuzzy comparison of floating point (Double) numbers");
        // With numbers-equal on, the fuzzy box is forced off and disabled, and the config's float
        // tolerance flag is not shown. okPressed then stores false for it, because it requires the
        // box to be enabled.
        if(numberEqualButton.getSelection()) {
            fuzzyButton.setSelection(false);
            fuzzyButton.setEnabled(false);
        }
        else
            fuzzyButton.setSelection(config.isCompareFloatsWithTolerance());
        SwtUtils.createToolBar(floatHeader, "If left unchecked, floating point numbers will be compared exactly so that for instance 1.0 equals only to 1.0.\n\nIf checked, the comparison will be fuzzy and tolerate minor differences, allowing a *relative* difference between the values to be up to 10^-6. So for instance 1.0 will be considered equal to 1.000001 and likewise 1000000.0 to 1000001.0");


        Composite compareHeader = new Composite(page, SWT.NONE);
        compareHeader.setLayout(FormLayouts.createGridLayout(2));
        compareHeader.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).indent(0, 5).create());
        Label head = new Label(compareHeader, SWT.NONE);
        head.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        head.setText("Compare the following fields:");
        SwtUtils.createToolBar(compareHeader, "For each source document, the specified compare fields will be compared to their respective namesakes in the matched target document to determine how these matching documents differ.\n\nYou can also choose 'Compare all fields'. In that (default) case, each field of a source document will be compared with its namesake in the matched target document.");

        this.compareAllButton = new Button(page, SWT.RADIO);
        compareAllButton.setText("&Compare all fields");
        compareAllButton.setLayoutData(LayoutDataBuilder.fillDefaults().indent(5, 0).create());

        Label label2 = new Label(page, SWT.NONE);
        // This zero-height label only fills a layout row between the first two radio buttons.
        label2.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).hint(-1, 0).create());

        this.compareSpecificButton = new Button(page, SWT.RADIO);
        compareSpecificButton.setText("C&ompare specified fields only");
        compareSpecificButton.setLayoutData(LayoutDataBuilder.fillDefaults().indent(5, 0).create());

        // This local composite shadows the compareFields FieldMatcher field for the rest of the
        // method. It starts collapsed with a zero size hint and hidden until
        // showSpecificFieldsPanel gives it grab and visibility.
        Composite compareFields = new Composite(page, SWT.NONE);
        compareFields.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).hint(0, 0).create());
        compareFields.setLayout(FormLayouts.createGridLayout(2));
        compareFields.setVisible(false);
        // Inside createCompareFieldsTable there is no local of this name, so compareFields there
        // means the FieldMatcher working list.
        createCompareFieldsTable(compareFields);
        Composite buttons = new Composite(compareFields, SWT.NONE);
        buttons.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).create());
        buttons.setLayout(GridLayoutBuilder.create().spacing(5, 2).marginSize(0, 0).build());
        Button add = new Button(buttons, SWT.PUSH);
        add.setText("&Add");
        add.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        add.setAlignment(SWT.CENTER);
        add.addSelectionListener(new ActionTriggerListener(this));
        Button remove = new Button(buttons, SWT.PUSH);
        remove.setText("R&emove");
        remove.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        remove.setAlignment(SWT.CENTER);
        remove.setEnabled(false);
        remove.addSelectionListener(new RemoveCompareFieldsListener(this));

        // The compare table's selection listener receives this panel's Remove button.
        compareTable.addSelectionListener(new CompareSelectionEnabler(this, remove));

        this.compareAllExceptButton = new Button(page, SWT.RADIO);
        compareAllExceptButton.setText("Compar&e all fields except specified ignored fields");
        compareAllExceptButton.setLayoutData(LayoutDataBuilder.fillDefaults().indent(5, 0).create());

        // This local composite shadows the ignoredFields FieldMatcher field. It is sized to zero
        // like the compare panel, but setVisible(false) is not called on it here.
        Composite ignoredFields = new Composite(page, SWT.NONE);
        ignoredFields.setLayout(FormLayouts.createGridLayout(2));
        ignoredFields.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).hint(0, 0).create());
        createIgnoredFieldsTable(ignoredFields);
        buttons = new Composite(ignoredFields, SWT.NONE);
        buttons.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).create());
        buttons.setLayout(GridLayoutBuilder.create().spacing(5, 2).marginSize(0, 0).build());
        add = new Button(buttons, SWT.PUSH);
        add.setText("&Add");
        add.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        add.setAlignment(SWT.CENTER);
        add.addSelectionListener(new AddIgnoredFieldListener(this));
        remove = new Button(buttons, SWT.PUSH);
        remove.setText("R&emove");
        remove.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        remove.setAlignment(SWT.CENTER);
        remove.setEnabled(false);
        remove.addSelectionListener(new RemoveIgnoredFieldsListener(this));

        ignoredTable.addSelectionListener(new TableSelectionEnabler(this, remove));

        // Each radio is checked only if the stored mode equals its FieldSelection value, so with
        // one of the three modes stored, exactly one radio starts selected.
        compareAllButton.setSelection(config.getCompareMode() == FieldSelection.ALL_FIELDS);
        compareSpecificButton.setSelection(config.getCompareMode() == FieldSelection.SPECIFIC_FIELDS);
        compareAllExceptButton.setSelection(config.getCompareMode() == FieldSelection.IGNORE_FIELDS);

        // Each mode radio gets the page and both panels so its listener can re-lay out the page
        // when the mode changes.
        compareAllButton.addSelectionListener(new HideSettingsListener(this, compareFields, ignoredFields, page));
        compareSpecificButton.addSelectionListener(new RadioGroupToggleListener(this, page, compareFields, ignoredFields));
        compareAllExceptButton.addSelectionListener(new CheckboxGroupToggleListener(this, page, compareFields, ignoredFields));
        // Only the two list modes need a panel opened at startup. For ALL_FIELDS both panels keep
        // their collapsed zero-size layout data.
        if(compareSpecificButton.getSelection())
            showSpecificFieldsPanel(page, compareFields, ignoredFields);
        else if(compareAllExceptButton.getSelection())
            showIgnoredFieldsPanel(page, compareFields, ignoredFields);

        return page;
    }

    /**
     * The Compare Field and Match on columns split the table width 5:2, so a 700-pixel table gives
     * about 500 and 200 pixels.
     */
    private void createCompareFieldsTable(Composite parent) {
        Composite compareTableComposite = new Composite(parent, SWT.NONE);
        compareTableComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).indent(15, 0).create());
        compareTable = (Table) WidgetFactory2.tableFactory.createWidget(compareTableComposite);
        TableColumn fieldColumn = new TableColumn(compareTable, SWT.NONE);
        fieldColumn.setText("Compare Field");
        TableColumn matchOnColumn = new TableColumn(compareTable, SWT.NONE);
        matchOnColumn.setText("Match on");
        TableColumnLayout columnLayout = new TableColumnLayout();
        columnLayout.setColumnData(fieldColumn, new ColumnWeightData(5));
        columnLayout.setColumnData(matchOnColumn, new ColumnWeightData(2));
        compareTableComposite.setLayout(columnLayout);

        compareFieldsViewer = new FocusableTableViewer(compareTable);
        TableViewerColumn fieldsViewerColumn = new TableViewerColumn(compareFieldsViewer, fieldColumn);
        TableViewerColumn matchOnViewerColumn = new TableViewerColumn(compareFieldsViewer, matchOnColumn);
        fieldsViewerColumn.setLabelProvider(new FieldNameTextProvider(this));
        // The Match on column has its own label provider and editing support on the same viewer,
        // so each rule's second value can be edited in place next to its name.
        matchOnViewerColumn.setLabelProvider(new ModeLabelProvider(this));
        compareFieldsEditing = new FieldNameEditingSupport(compareFieldsViewer);
        compareFieldsEditing.loadFieldNames(documentFilter);
        fieldsViewerColumn.setEditingSupport(compareFieldsEditing);
        matchOnViewerColumn.setEditingSupport(new ModeEditingSupport(compareFieldsViewer));
        TableViewerFocusCellManager manager = new TableViewerFocusCellManager(compareFieldsViewer, new FocusCellProvider(compareFieldsViewer));
        compareFieldsViewer.setFocusCellManager(manager);
        final ColumnEditorActivation toUse = new ColumnEditorActivation(compareFieldsViewer);
        TableViewerEditor.create(compareFieldsViewer, manager, toUse, 40);
        compareFieldsViewer.setContentProvider(new ListContentProvider(this));
        // Here compareFields is the FieldMatcher field, not the composite from createComparePage,
        // so the viewer edits the working list.
        compareFieldsViewer.setInput(compareFields);

        compareTable.addMouseListener(new CompareTableDoubleClickHandler(this));

        Menu contextMenu = new Menu(compareTable);
        compareTable.setMenu(contextMenu);
        contextMenu.addMenuListener(new ContextMenuPopulator(this, contextMenu));

        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).execute(this::removeCompareFields);
        // The remove shortcut listeners are attached to the parent panel composite passed in. The
        // match and ignored tables attach theirs to the table itself.
        ShortcutListeners.attachKeyListeners(parent, shortcuts);
    }

    /**
     * This repeats the compare table setup for the ignored list, with the same 5:2 column weights
     * and the same editing and focus-cell wiring.
     */
    private void createIgnoredFieldsTable(Composite parent) {
        Composite compareTableComposite = new Composite(parent, SWT.NONE);
        compareTableComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).indent(15, 0).create());
        ignoredTable = (Table) WidgetFactory2.tableFactory.createWidget(compareTableComposite);
        TableColumn fieldColumn = new TableColumn(ignoredTable, SWT.NONE);
        fieldColumn.setText("Ignored Field");
        TableColumn matchOnColumn = new TableColumn(ignoredTable, SWT.NONE);
        matchOnColumn.setText("Match on");
        TableColumnLayout columnLayout = new TableColumnLayout();
        columnLayout.setColumnData(fieldColumn, new ColumnWeightData(5));
        columnLayout.setColumnData(matchOnColumn, new ColumnWeightData(2));
        compareTableComposite.setLayout(columnLayout);

        ignoredViewer = new FocusableTableViewer(ignoredTable);
        TableViewerColumn fieldsViewerColumn = new TableViewerColumn(ignoredViewer, fieldColumn);
        TableViewerColumn matchOnViewerColumn = new TableViewerColumn(ignoredViewer, matchOnColumn);
        fieldsViewerColumn.setLabelProvider(new FieldNameLabelProvider(this));
        matchOnViewerColumn.setLabelProvider(new ModeTextLabelProvider(this));
        ignoredEditing = new FieldNameEditingSupport(ignoredViewer);
        ignoredEditing.loadFieldNames(documentFilter);
        fieldsViewerColumn.setEditingSupport(ignoredEditing);
        matchOnViewerColumn.setEditingSupport(new ModeEditingSupport(ignoredViewer));
        TableViewerFocusCellManager manager = new TableViewerFocusCellManager(ignoredViewer, new FocusCellProvider(ignoredViewer));
        ignoredViewer.setFocusCellManager(manager);
        final ColumnEditorActivation toUse = new ColumnEditorActivation(ignoredViewer);
        TableViewerEditor.create(ignoredViewer, manager, toUse, 40);
        ignoredViewer.setContentProvider(new ContentProvider(this));
        // The explicit this. is needed: the method has no shadowing local, but it makes clear that
        // the viewer input is the FieldMatcher working list.
        ignoredViewer.setInput(this.ignoredFields);

        // Double-click, the context menu and the shortcut below each have their own handler for
        // this table, separate from the compare table's handlers.
        ignoredTable.addMouseListener(new TableDoubleClickHandler(this));

        Menu contextMenu = new Menu(ignoredTable);
        ignoredTable.setMenu(contextMenu);
        contextMenu.addMenuListener(new RowsTableMenu(this, contextMenu));

        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).execute(this::removeIgnoredFields);
        ShortcutListeners.attachKeyListeners(ignoredTable, shortcuts);
    }

    /**
     * The shown panel gets fill-and-grab layout data and the hidden one gets zero-size data and is
     * made invisible. layout(true, true) then flushes cached sizes in every descendant so the new
     * layout data takes effect. The contentArea parameter here is the compare page passed by the
     * caller.
     */
    final void showSpecificFieldsPanel(Composite contentArea, Composite compareFields, Composite ignoredFields) {
        compareFields.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        compareFields.setVisible(true);
        ignoredFields.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).hint(0, 0).create());
        ignoredFields.setVisible(false);
        contentArea.layout(true, true);
    }

    /**
     * This is the mirror of showSpecificFieldsPanel: the ignored panel grows and the compare panel
     * collapses to a zero hint and is hidden.
     */
    final void showIgnoredFieldsPanel(Composite contentArea, Composite compareFields, Composite ignoredFields) {
        ignoredFields.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        ignoredFields.setVisible(true);
        compareFields.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).hint(0, 0).create());
        compareFields.setVisible(false);
        contentArea.layout(true, true);
    }

    /**
     * Focus moves to the table first so any open cell editor loses focus. The list change is then
     * deferred with asyncExec until the queued events, including that focus change, have run on
     * the UI thread.
     */
    final void addMatchField() {
        matchTable.forceFocus();
        getShell().getDisplay().asyncExec(() -> {
            // Pruning blank rows before adding stops them from piling up. For example, pressing
            // Add twice without typing leaves one blank row, because the first is removed before
            // the second is added.
            removeEmptyEntries(matchFields);
            // Match rules start with PathMode.N_A, while compare and ignored rules start with
            // PathMode.ABSOLUTE_PATH.
            FieldMatchRule field = new FieldMatchRule("", PathMode.N_A);
            matchFields.add(field);
            matchFieldsViewer.refresh(true);
            matchFieldsViewer.setSelection(new StructuredSelection(""), true);
            // The table is refreshed first so the new element has a row. The name editor is then
            // opened in column 0 of that row.
            matchFieldsViewer.editElement(field, 0);
        });
    }

    /**
     * Nothing happens when no row is selected or the first selected row's data is not a
     * FieldMatchRule. Only the first row's type is checked. Each selected row's element is then
     * passed to matchFields.remove, and the viewer is refreshed.
     */
    final void removeMatchFields() {
        TableItem[] selectedItems = matchFieldsViewer.getTable().getSelection();
        if(selectedItems == null || selectedItems.length == 0 || !(selectedItems[0].getData() instanceof FieldMatchRule))
            return;
        for(TableItem item : selectedItems)
            matchFields.remove(item.getData());
        matchFieldsViewer.refresh(true);
    }

    /**
     * Same deferred add sequence as addMatchField, but on the compare table and its working list.
     */
    final void addCompareField() {
        compareTable.forceFocus();
        getShell().getDisplay().asyncExec(() -> {
            removeEmptyEntries(compareFields);
            FieldMatchRule field = new FieldMatchRule("", PathMode.ABSOLUTE_PATH);
            compareFields.add(field);
            compareFieldsViewer.refresh(true);
            compareFieldsViewer.setSelection(new StructuredSelection(""), true);
            compareFieldsViewer.editElement(field, 0);
        });
    }

    /**
     * Same guard and removal loop as removeMatchFields, acting on the compare table and the
     * compareFields list.
     */
    final void removeCompareFields() {
        TableItem[] selectedItems = compareFieldsViewer.getTable().getSelection();
        if(selectedItems == null || selectedItems.length == 0 || !(selectedItems[0].getData() instanceof FieldMatchRule))
            return;
        for(TableItem item : selectedItems)
            compareFields.remove(item.getData());
        compareFieldsViewer.refresh(true);
    }

    /**
     * Same deferred add sequence, for the ignored table and list.
     */
    final void addIgnoredField() {
        ignoredTable.forceFocus();
        getShell().getDisplay().asyncExec(() -> {
            removeEmptyEntries(ignoredFields);
            FieldMatchRule field = new FieldMatchRule("", PathMode.ABSOLUTE_PATH);
            ignoredFields.add(field);
            ignoredViewer.refresh(true);
            ignoredViewer.setSelection(new StructuredSelection(""), true);
            ignoredViewer.editElement(field, 0);
        });
    }

    /**
     * Same guard and removal loop, for the ignored table and list.
     */
    final void removeIgnoredFields() {
        TableItem[] selectedItems = ignoredViewer.getTable().getSelection();
        if(selectedItems == null || selectedItems.length == 0 || !(selectedItems[0].getData() instanceof FieldMatchRule))
            return;
        for(TableItem item : selectedItems)
            ignoredFields.remove(item.getData());
        ignoredViewer.refresh(true);
    }

    /**
     * This fills the connection panels and the six JSON editors once the widgets exist. Both
     * shared editors take the source text. When the checkbox started checked because the texts
     * were equal, that text also equals the target's.
     */
    @Override
    protected void afterCreate() {
        CollectionConfig sourceConfig = config.getSourceConfig();
        // A Connection3 is built from each stored Connection4 to feed DatabaseInfoBar.create,
        // along with the collection's database and collection names.
        Connection3 sourceConnection = new Connection3(this.sourceConnection);
        DatabaseInfoBar.create(sourcePanel, sourceConnection, sourceConfig.getDatabaseName(), sourceConfig.getCollectionName(), NodeKind.COLLECTION, Optional.empty());

        CollectionConfig targetConfig = config.getTargetConfig();
        Connection3 targetConnection = new Connection3(this.targetConnection);
        DatabaseInfoBar.create(targetPanel, targetConnection, targetConfig.getDatabaseName(), targetConfig.getCollectionName(), NodeKind.COLLECTION, Optional.empty());

        filterEditor.setText(sourceConfig.getFilterQuery());
        sourceFilter.setText(sourceConfig.getFilterQuery());
        targetFilter.setText(targetConfig.getFilterQuery());
        projectionEditor.setText(sourceConfig.getProjectionFields());
        sourceProjection.setText(sourceConfig.getProjectionFields());
        targetProjection.setText(targetConfig.getProjectionFields());

        // The content area is laid out again so the info bars just added to the panels get their
        // sizes.
        contentArea.layout();
    }

    // drops null entries and entries without a field name
    private static void removeEmptyEntries(FieldMatcher matcher) {
        // The index advances only when nothing is removed, so the element that shifts into slot i
        // is checked next. For example, [a, "", null, b]: index 0 keeps a, index 1 removes "",
        // index 1 removes null, index 1 keeps b, and the loop ends with [a, b].
        int i = 0;
        while(i < matcher.size()) {
            FieldMatchRule field = matcher.get(i);
            if(field == null) {
                matcher.removeAt(i);
                continue;
            }
            if(Strings.isNullOrEmpty(field.fieldName)) {
                matcher.removeAt(i);
                continue;
            }
            ++i;
        }
    }

    /**
     * On success the runnable ends by calling super.okPressed. Every validation failure returns
     * early instead, so the dialog stays open on the tab that needs attention.
     */
    @Override
    protected void okPressed() {
        // On Mac, focus is moved through all three tables so that any cell editor still open loses
        // focus before the lists are read.
        if(Platform2.isMac()) {
            matchTable.forceFocus();
            compareTable.forceFocus();
            ignoredTable.forceFocus();
        }
        // The checks run through asyncExec, so the focus changes above are handled before the
        // lists are read.
        getShell().getDisplay().asyncExec(() -> {
            // Blank rows are pruned before the emptiness checks below, so a list holding only
            // blank rows counts as empty.
            removeEmptyEntries(matchFields);
            removeEmptyEntries(compareFields);
            removeEmptyEntries(ignoredFields);

            // Only the editors matching the checkbox are validated; the hidden set's text is
            // neither checked nor saved.
            if(sameFilterButton.getSelection()) {
                try {
                    jsonParser.parseSimple(filterEditor.getText(), false);
                }
                catch(ParseException2 pe) {
                    // The message reports the parser's line and column. Tab 2 is Filter, and the
                    // caret is placed at the error offset.
                    MessageDialogs.showWarning(getShell(), "JSON Validation", "Filter query contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());
                    tabFolder.setSelection(2);
                    filterEditor.selectRange(pe.getOffset(), pe.getOffset());
                    filterEditor.setFocus();
                    return;
                }
            }
            else {
                try {
                    jsonParser.parseSimple(sourceFilter.getText(), false);
                }
                catch(ParseException2 pe) {
                    MessageDialogs.showWarning(getShell(), "JSON Validation", "Source filter query contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());
                    tabFolder.setSelection(2);
                    sourceFilter.selectRange(pe.getOffset(), pe.getOffset());
                    sourceFilter.setFocus();
                    return;
                }
                try {
                    jsonParser.parseSimple(targetFilter.getText(), false);
                }
                catch(ParseException2 pe) {
                    MessageDialogs.showWarning(getShell(), "JSON Validation", "Target filter query contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());
                    tabFolder.setSelection(2);
                    targetFilter.selectRange(pe.getOffset(), pe.getOffset());
                    targetFilter.setFocus();
                    return;
                }
            }

            // A projection must parse and also pass validateProjection. A declined confirmation
            // returns without a message, since the user has already answered the dialog.
            if(sameProjectionButton.getSelection()) {
                try {
                    if(!validateProjection(jsonParser.parseSimple(projectionEditor.getText(), false))) {
                        tabFolder.setSelection(3);
                        // There is no error offset in this case, so the caret goes to the start of
                        // the shared projection editor.
                        projectionEditor.selectRange(0, 0);
                        projectionEditor.setFocus();
                        return;
                    }
                }
                catch(ParseException2 pe) {
                    MessageDialogs.showWarning(getShell(), "JSON Validation", "Projection contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());
                    tabFolder.setSelection(3);
                    projectionEditor.selectRange(pe.getOffset(), pe.getOffset());
                    projectionEditor.setFocus();
                    return;
                }
            }
            else {
                try {
                    if(!validateProjection(jsonParser.parseSimple(sourceProjection.getText(), false))) {
                        tabFolder.setSelection(3);
                        sourceProjection.selectRange(0, 0);
                        sourceProjection.setFocus();
                        return;
                    }
                }
                catch(ParseException2 pe) {
                    MessageDialogs.showWarning(getShell(), "JSON Validation", "Source projection contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());
                    tabFolder.setSelection(3);
                    sourceProjection.selectRange(pe.getOffset(), pe.getOffset());
                    sourceProjection.setFocus();
                    return;
                }
                try {
                    if(!validateProjection(jsonParser.parseSimple(targetProjection.getText(), false))) {
                        tabFolder.setSelection(3);
                        targetProjection.selectRange(0, 0);
                        targetProjection.setFocus();
                        return;
                    }
                }
                catch(ParseException2 pe) {
                    MessageDialogs.showWarning(getShell(), "JSON Validation", "Target projection contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());
                    tabFolder.setSelection(3);
                    targetProjection.selectRange(pe.getOffset(), pe.getOffset());
                    targetProjection.setFocus();
                    return;
                }
            }

            // For example, with "Match on selected fields" chosen and one blank row, pruning
            // leaves the list empty. The warning shows and tab 0 opens, and no config value has
            // been written yet.
            if(!this.matchIdButton.getSelection() && this.matchFields.isEmpty()) {
                MessageDialogs.showWarning(getShell(), "Match Fields", "Please fill out empty match fields.");
                tabFolder.setSelection(0);
                return;
            }
            // From here the config is being written. The match settings are stored before the
            // compare-mode checks below run.
            config.setMatchOnId(this.matchIdButton.getSelection());
            config.setMatchFields(this.matchFields);

            if(compareAllButton.getSelection())
                config.setCompareMode(FieldSelection.ALL_FIELDS);
            else if(compareSpecificButton.getSelection()) {
                // Specific-fields mode needs at least one non-blank rule; if there is none, the
                // Compare tab (index 1) is opened.
                if(compareFields.isEmpty()) {
                    MessageDialogs.showWarning(getShell(), "Comparison Fields", "Please fill out empty comparison fields.");
                    tabFolder.setSelection(1);
                    return;
                }
                config.setCompareMode(FieldSelection.SPECIFIC_FIELDS);

            }
            else if(compareAllExceptButton.getSelection()) {
                // Ignore-fields mode has the same rule for the ignored list and also opens tab 1.
                if(ignoredFields.isEmpty()) {
                    MessageDialogs.showWarning(getShell(), "Ignored Fields", "Please fill out empty ignored fields.");
                    tabFolder.setSelection(1);
                    return;
                }
                config.setCompareMode(FieldSelection.IGNORE_FIELDS);
            }
            // Both lists are stored whatever the mode, so rules entered for the unused mode are
            // kept for later.
            config.setComparisonFields(compareFields);
            config.setIgnoredFields(ignoredFields);

            // When shared, the single editor's text becomes both the source and the target filter.
            if(sameFilterButton.getSelection()) {
                config.getSourceConfig().setFilterQuery(filterEditor.getText());
                config.getTargetConfig().setFilterQuery(filterEditor.getText());
            }
            else {
                config.getSourceConfig().setFilterQuery(sourceFilter.getText());
                config.getTargetConfig().setFilterQuery(targetFilter.getText());
            }

            if(sameProjectionButton.getSelection()) {
                config.getSourceConfig().setProjectionFields(projectionEditor.getText());
                config.getTargetConfig().setProjectionFields(projectionEditor.getText());
            }
            else {
                config.getSourceConfig().setProjectionFields(sourceProjection.getText());
                config.getTargetConfig().setProjectionFields(targetProjection.getText());
            }

            // If the text does not parse as an int, the config keeps its previous batch size. For
            // example, "3000000000" exceeds the int range and throws.
            try {
                config.setBatchSize(Integer.parseInt(batchSizeText.getText()));
            }
            catch(NumberFormatException e) {

            }
            config.setNumbersEqual(numberEqualButton.getSelection());
            // Fuzzy comparison is stored only when the box is both enabled and checked.
            // numbers-equal disables it, so that combination saves false.
            config.setCompareFloatsWithTolerance(fuzzyButton.getEnabled() && fuzzyButton.getSelection());
            // The tolerance is fixed at 1.0E-6, the relative bound the help text describes. With
            // it, 1.0 and 1.000001 compare equal.
            config.setFloatComparisonTolerance(1.0E-6);

            // Only after every check has passed does the base class close the dialog with OK.
            super.okPressed();
        });
    }

    /**
     * This looks up the top-level _id child of the parsed projection. An Integer 0 or Double 0.0
     * value asks the user to confirm and returns that answer. For example, {_id: 0} prompts, while
     * {_id: 1} or no _id returns true without a dialog.
     */
    private boolean validateProjection(DocumentField2 projection) {
        DocumentField key = projection.getChild("_id");
        if(key != null) {
            Object value = key.getValue();
            if(value.equals(0) || value.equals(0.0))
                return MessageDialogs.confirmWithLabel(getShell(),
                        "Projection", "Your projection criteria is excluding the _id field.\n\n" +
                                "This will make it impossible to display and synchronize differing documents.\n\n" +
                                "Do you want to proceed anyway?", "Proceed anyway");
        }
        return true;
    }

    /**
     * This may be called before or after the dialog area is built. The null checks skip editing
     * supports that do not exist yet, and the stored value is picked up when each table is
     * created.
     */
    public void setDocument(DocumentField2 documentFilter) {
        this.documentFilter = documentFilter;
        if(matchFieldsEditing != null)
            matchFieldsEditing.loadFieldNames(documentFilter);
        if(compareFieldsEditing != null)
            compareFieldsEditing.loadFieldNames(documentFilter);
        if(ignoredEditing != null)
            ignoredEditing.loadFieldNames(documentFilter);
    }


}
