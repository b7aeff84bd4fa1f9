/*
 * Lets the user create a saved query: they give it a name, choose a folder, a query type and a
 * target, and type the query content. On Save, the dialog turns the active editor's content into a
 * saved item and puts it in the folder tree. createDialogArea builds the name, location, type and
 * target rows above a stack of four editor panels. The type combo chooses which panel is on top,
 * and the same selection decides which editor getActiveEditor returns. okPressed calls buildQuery,
 * looks for an item with the same name in the chosen folder, asks before overwriting it, and
 * closes the dialog only if moving the item into the tree succeeds.
 */
package t3.eldanex.gui.actions;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationStageEntry;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.model.ShareableResource;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.connman.FolderComboHelper;
import app.utils.connman.SaveLocationCombo;
import t3.utils.findquery.SavedQuery;
import app.utils.gui.EnumCombo;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.querydialog.AggregationQueryEditor;
import t3.utils.querydialog.FindQueryEditor;
import t3.utils.querydialog.QueryEditor;
import t3.utils.querydialog.ShellScriptEditor;
import t3.utils.querydialog.SqlQueryEditor;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Also acts as a FolderComboHelper, so the location combo is filled from, and read back through,
 * the folder list that getFolders returns.
 */
public class AddNewQueryDialog extends BaseDialog implements FolderComboHelper {
    private FilterTextBox nameField;

    private QueryEditor collectionEditor;
    private QueryEditor scriptEditor;
    private QueryEditor sqlEditor;
    private QueryEditor aggregationEditor;

    private Combo locationCombo;
    /**
     * Package-visible widgets. The type combo also stores the last handled type under the
     * "currentSelection" data key.
     */
    EnumCombo<ItemType> queryTypeControl;
    Composite editorStack;
    Composite collectionPanel;
    Composite scriptPanel;
    Composite sqlPanel;
    Composite aggregationPanel;

    /**
     * Folder that create() preselects in the location combo.
     */
    private final ShareableResource parentFolder;
    /**
     * Set by okPressed as soon as buildQuery succeeds. That happens before the name-clash check,
     * so it holds the built item even if the user then declines to overwrite.
     */
    private HistoryItem resultQuery;
    /**
     * The same instance is given to SaveLocationCombo and is recomputed by updateOkButton. While
     * it is true, Save stays disabled.
     */
    private final AtomicBoolean teamSharingOnly = new AtomicBoolean(false);
    /**
     * Folder list taken once, when the dialog object is constructed. getFolders returns it to the
     * location combo.
     */
    private final List bookmarkItems = ResourceRegistry.primary.listAll();
    /**
     * Target chooser. buildQuery only copies its target when the target names a connection.
     */
    private TargetPicker targetControl;


    public AddNewQueryDialog(Shell parentShell, final ShareableResource parentFolder) {
        super(parentShell, "AddNewQueryDialog_", true);
        this.parentFolder = parentFolder;
        // Requested initial size is 600 by 516.
        setPreferredSize(600,516);
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create() because that call builds the dialog area, and so the location
        // combo, which populate needs.
        populate(locationCombo, parentFolder);
    }

    /**
     * Create contents of the dialog area.
     *
     * @param dialogParent the parent.
     */
    @Override
    protected Control createDialogArea(final Composite dialogParent) {
        Composite parent = (Composite) super.createDialogArea(dialogParent);

        parent.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());
        parent.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        // Lets a plain Return continue its traversal; in SWT this activates the shell's default
        // button, which is Save. Ctrl+Return is left untouched.
        parent.addTraverseListener(event -> {
            if ((SWT.TRAVERSE_RETURN == event.detail) && (!(SWT.CTRL == (event.stateMask & SWT.CTRL)))){
                event.doit = true;
            }
        });
        // Each helper adds a label and a control to the two-column grid, so the call order here is
        // the row order on screen.
        createNameControl(parent, "New query");
        createLocationControl(parent);
        createQueryTypeControl(parent);
        createTargetControl(parent);

        SwtUtils.createSeparator(parent, new Point(2,1));

        // The stack spans both columns. All four panels are built up front, so each editor keeps
        // its content while another type is shown.
        editorStack = new Composite(parent, SWT.NONE);
        editorStack.setLayoutData(LayoutDataBuilder.create().span(2,1).grab(true, true).build());
        collectionPanel = createCollectionPanel(editorStack);
        sqlPanel = createSqlPanel(editorStack);
        aggregationPanel = createAggregationPanel(editorStack);
        scriptPanel = createScriptPanel(editorStack);

        StackLayout layout = new StackLayout();
        // Starts on the collection panel, which matches the type combo's default of COLLECTION.
        layout.topControl = collectionPanel;
        editorStack.setLayout(layout);

        return parent;
    }

    private Composite createCollectionPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(10, 10).build());
        panel.setLayoutData(LayoutDataBuilder.create().size(600,400).grab(true, true).build());

        // The find editor starts from an empty filter document, "{}".
        SavedQuery blankFindQuery = new SavedQuery("{}");
        this.collectionEditor = new FindQueryEditor(panel, blankFindQuery);

        return panel;
    }

    private Composite createSqlPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().columns(2).spacing(10, 10).build());
        panel.setLayoutData(LayoutDataBuilder.create().size(600,400).grab(true, true).build());

        // The SQL editor starts from an empty bookmark stamped with the current time.
        SqlBookmark bookmark = new SqlBookmark("", Instant.now());

        this.sqlEditor = new SqlQueryEditor(panel, bookmark);

        return panel;
    }

    private Composite createAggregationPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().columns(2).spacing(10, 10).build());
        panel.setLayoutData(LayoutDataBuilder.create().size(600,400).grab(true, true).build());

        // The aggregation editor starts from a template script with an empty stage list, so the
        // user only has to fill in names and stages.
        String placeholder = "db = db.getSiblingDB(\"testDb\");\n" +
                "db.getCollection(\"testColl\").aggregate(\n" +
                "  [\n  \n  ],\n" +
                "  {\n" +
                "   \"allowDiskUsage\" : false\n" +
                "  }\n" +
                ");\n";

        AggregationStageEntry bookmark = new AggregationStageEntry(placeholder, Instant.now());

        this.aggregationEditor = new AggregationQueryEditor(panel, bookmark);

        return panel;
    }

    private Composite createScriptPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().columns(2).spacing(10, 10).build());
        panel.setLayoutData(LayoutDataBuilder.create().size(600,400).grab(true, true).build());

        ScriptHistoryEntry bookmark = new ScriptHistoryEntry("", Instant.now());

        this.scriptEditor = new ShellScriptEditor(panel, bookmark);

        return panel;
    }

    /**
     * Switches the visible editor. The guard means that choosing the same type again does nothing;
     * for example, choosing AGGREGATION twice switches the panel once.
     */
    private void onQueryTypeChanged(ItemType newQueryType) {
        var layout = ((StackLayout)editorStack.getLayout());

        if (newQueryType == queryTypeControl.getData("currentSelection")) {
            return;
        }
        queryTypeControl.setData("currentSelection", newQueryType);

        // A type outside these four leaves the current top panel in place.
        switch(newQueryType) {
            case COLLECTION -> layout.topControl = collectionPanel;
            case SCRIPT -> layout.topControl = scriptPanel;
            case SQL -> layout.topControl = sqlPanel;
            case AGGREGATION -> layout.topControl = aggregationPanel;
        }

        // StackLayout only shows a new top control after the stack is laid out again.
        this.editorStack.layout();

        // Keeps the target picker's mode in step with the editor now on top. Before the first type
        // change, its mode is not set here.
        targetControl.setMode(getActiveEditor().getType());
    }

    /**
     * Maps the combo's current type to its editor. Returns null when the combo is missing or
     * disposed, or when it has no selection. buildQuery and onQueryTypeChanged both rely on this.
     */
    private QueryEditor getActiveEditor() {
        QueryEditor result = null;

        if (!SwtUtils.isWidgetDisposedOrNull(queryTypeControl)) {
            var queryType = queryTypeControl.getSelectedItem();
            if (queryType != null) {
                switch(queryType) {
                    case COLLECTION -> result = collectionEditor;
                    case SCRIPT -> result = scriptEditor;
                    case SQL -> result = sqlEditor;
                    case AGGREGATION -> result = aggregationEditor;
                }
            }
        }
        return result;
    }

    /**
     * Builds the saved item. The name comes from the editor's textOrDefault applied to the name
     * field. The active editor creates the item; then the name, the parent folder and an optional
     * target are set on it.
     */
    public HistoryItem buildQuery() throws Exception {


        var payload = getActiveEditor().textOrDefault(nameField);

        // The limit is checked before trimming, so surrounding spaces count. For example, a
        // 120-character name with 6 trailing spaces (126 in all) is rejected.
        if (payload.length() > 125) {
            throw new AppRuntimeException(QueryFolderDialogs.nameTooLongMessage("query"));
        }

        // createItem may throw for invalid content; okPressed reports any such exception as
        // invalid query input.
        HistoryItem resultObj = getActiveEditor().createItem();

        resultObj.setName(payload.trim());
        final var selectedFolder = this.getSelectedFolder(locationCombo);
        // With no folder selected, the parent id is null.
        resultObj.setParentId(selectedFolder == null ? null : selectedFolder.getMetadataUuid());

        var target = this.targetControl.getTarget();
        // The target is copied only when it has a connection id; otherwise the item keeps whatever
        // target createItem gave it.
        if (target != null && target.getConnectionId() != null) {
            resultObj.setTarget(target);
        }

        return resultObj;
    }


    private void createQueryTypeControl(Composite parent) {
        Label queryType = new Label(parent, SWT.NONE);
        queryType.setText("Query type:");
        queryType.setLayoutData(LayoutDataBuilder.create().build());

        // Folder kinds are removed so that only query kinds can be chosen.
        var types = Arrays.stream(ItemType.values())
                .filter(f -> !f.equals(ItemType.FOLDER) && !f.equals(ItemType.LOCAL_FOLDER) && !f.equals(ItemType.SHARED_FOLDER)).toList();

        queryTypeControl = new EnumCombo<>(parent, types, ItemType.COLLECTION, ItemType::getDescription);
        queryTypeControl.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        queryTypeControl.addChangeListener(this::onQueryTypeChanged);
        // Seeds the stored selection with the default type, so onQueryTypeChanged can tell a real
        // change from a repeat.
        queryTypeControl.setData("currentSelection", queryTypeControl.getSelectedItem());
    }

    private void createTargetControl(Composite parent) {
        Label collectionLabel = new Label(parent, SWT.NONE);
        collectionLabel.setText("Query target:");
        collectionLabel.setLayoutData(LayoutDataBuilder.create().build());

        // Starts with no target.
        this.targetControl = new TargetPicker(parent, null);
    }


    /**
     * Create the name input control.
     *
     * @param parent the parent.
     */
    public void createNameControl(final Composite parent, final String name) {
        Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText("Query name:");
        nameLabel.setLayoutData(LayoutDataBuilder.create().build());

        var p2 = new Composite(parent, SWT.NONE);
        p2.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // On macOS the field gets small extra offsets (2 and 3) in its margins; other platforms
        // get none.
        var mac = Platform2.isMac();
        var vOffset = mac ? 3 : 0;
        var hOffset = mac ? 2 : 0;


        p2.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(hOffset, vOffset, 0, 0).build());

        nameField = new FilterTextBox(p2, name);
        nameField.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // The text is set before the change listener is attached, so this initial value does not
        // trigger updateOkButton.
        nameField.setText(name);

        // Every edit to the name re-evaluates whether Save is enabled.
        nameField.addChangeListener(this::updateOkButton);
    }

    /**
     * An absent value counts as empty, and whitespace-only names also count as blank.
     */
    private boolean isNameBlank() {
        return (StringUtils.isBlank(nameField.getOptionalText().orElse("")));
    }

    /**
     * Save is enabled only when the name is not blank and teamSharingOnly is false. For example,
     * with team sharing on and a read-only folder selected, Save is disabled whatever the name.
     */
    private void updateOkButton() {
        final var selectedFolder = this.getSelectedFolder(locationCombo);

        // True only when the TEAM_SHARING flag is enabled and the selected folder exists and is
        // read-only.
        teamSharingOnly.set(FeatureFlags.TEAM_SHARING.isEnabled() && selectedFolder != null && selectedFolder.isReadOnly());

        var okButton = getButton(IDialogConstants.OK_ID);
        // The button bar is built after the dialog area, so this guard covers calls that come
        // before the button exists or after it is disposed.
        if (!SwtUtils.isWidgetDisposedOrNull(okButton)) {
            okButton.setEnabled(!teamSharingOnly.get() && !isNameBlank());
        }
    }


    private void createLocationControl(Composite parent) {
        Label locationControl = new Label(parent, SWT.NONE);
        locationControl.setText("Location:");
        locationControl.setLayoutData(LayoutDataBuilder.create().build());

        // The shared flag goes into the combo, so the combo sees the same value that
        // updateOkButton sets.
        this.locationCombo = new SaveLocationCombo(parent, teamSharingOnly).getCombo();

        // Choosing another folder can change the read-only check, so Save is re-evaluated.
        this.locationCombo.addListener(SWT.Selection, x -> updateOkButton());
    }

    /**
     * Create contents of the button bar.
     *
     * @param parent the parent.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // On Windows, Save comes before Cancel; on other platforms, Cancel comes first. In both
        // cases Save is the default button.
        if (Platform2.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    public HistoryItem getResultQuery() {
        return resultQuery;
    }

    /**
     * Configure the shell.
     *
     * @param newShell the shell.
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add new query");
    }

    @Override
    protected void okPressed() {
        HistoryItem query = null;
        try {
            query = this.buildQuery();
        } catch (AppRuntimeException xx) {
            Logger.error(xx.getMessage(), xx);
            MessageDialogs.showError(getShell(), "Query name is too long", xx.getMessage());
            return;
        }

        catch (Exception e1) {
            Logger.error(e1.getMessage(), e1);
            MessageDialogs.showError(getShell(), "Invalid Query Input",
                    "The query contains error(s). Please review the query content.\n\n" +
                            e1.getMessage());
            return;
        }
        this.resultQuery = query;

        final var theItem = query;
        // The clash check and the save run through syncExecIfAlive on the display. The dialog
        // closes only at the end of this block.
        SwtUtils.syncExecIfAlive(SwtUtils.getDisplay(), () -> {
            {
                // Looks up an item of the same resource kind with the same name in the same parent
                // folder.
                var existing = theItem.getResourceKind().findResourceByName(theItem.getName(), theItem.getParentId());
                var confirmed = true;

                // A match that has the same id is this item itself, so it is not treated as a
                // clash.
                if (existing != null && !theItem.getId().toString().equals(existing.getMetadata().getResourceId())) {
                    // A read-only match cannot be overwritten, so the user only gets an error and
                    // the save stops.
                    if (!QueryFolderDialogs.canEdit(existing)) {
                        MessageDialogs.showError(getShell(), "Name already in use",
                            String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\noverwritten. Please choose a different name or folder.", theItem.getTypeNames(), theItem.getName()));
                        confirmed = false;

                    }
                    else {
                        if (!MessageDialogs.confirmWithLabel(getShell(), "Name already in use",
                                String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?", theItem.getTypeNames(), theItem.getName()), "Overwrite")) {
                            confirmed = false;
                        }
                        else {
                            // After the user agrees to overwrite, the existing item is saved
                            // first. If that save fails, the new item is not stored and the dialog
                            // stays open.
                            confirmed = ResourceRegistry.saveAll(List.of(existing));
                        }
                    }
                }

                if (!confirmed){
                    return;
                }

            }
            // The dialog closes only when the item is placed in the tree. On failure it stays open
            // and logs a warning.
            if (ResourceRegistry.moveToTree(theItem, false)) {
                super.okPressed();
            }
            else {
                Logger.warn("Failed to edit query " + theItem.getName());
            }
        });
    }

    /**
     * Returns the folder list captured when the dialog was constructed, not a fresh read.
     */
    @Override
    public List getFolders() {
        return bookmarkItems;
    }

}
