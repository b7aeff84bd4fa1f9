/*
 * Collects a name, a destination folder and two options for saving a HistoryItem, then writes the
 * item through ResourceRegistry. showSaveDialog is the entry point: it opens the dialog modally,
 * and on OK it copies the name, folder id and, if requested, the collection target onto the item
 * before saving. okPressed turns the selected tree node into a folder UUID, checks the name's
 * length and clashes, and snapshots the checkbox states into fields. JFace disposes the widgets on
 * close, and showSaveDialog reads those fields only afterwards.
 */
package t3.eldanex.gui.actions;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import eldanex.gui.recent.FolderBookmarkStore;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.reschema.CollectionRef;
import app.model.SpecificResourceType;
import app.model.ShareableResource;
import app.sharing.invites.ShareItem;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.RepositoryNode;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.NamedItem;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.history.ActionLocation;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.history.TabType;

/**
 * Basically the save dialog.
 */
public class SaveQueryDialog extends BaseDialog {
    /**
     * Starts empty unless addNew. The name field's listener keeps it trimmed as the user types.
     */
    private String name = "";
    /**
     * Set in okPressed to a resource of the same kind with this name in the chosen folder, or
     * null. When present, showSaveDialog saves it before the item.
     */
    private ShareableResource existingBookmark = null;
    private FilterTextBox nameField;

    private final HistoryItem target;

    /**
     * Starts at the item's folder. okPressed replaces it with the selected node's UUID, which can
     * be null.
     */
    private UUID folderId;
    private boolean includeTargetDetails;
    private boolean readOnly;

    private Button saveDetailsButton;
    private Button readOnlyButton;

    BookmarkTree folderTree;

    private final NamedItem queryTypeInfo;

    private final TabType queryType;

    /**
     * True only when showSaveDialog received a non-null resource target. It enables the
     * save-details checkbox.
     */
    private final boolean saveTargetDetails;

    public SaveQueryDialog(Shell shell, HistoryItem item, boolean addNew, TabType queryType, boolean saveTargetDetails) {
        super(shell, "SaveQueryDialog_", true);
        this.target = item;
        this.folderId = item.getFolderId();
        this.queryType = queryType;
        this.saveTargetDetails = saveTargetDetails;

        if (addNew) {
            // Pre-fills the trimmed item name, with null read as empty. Otherwise the name field
            // starts blank.
            this.name = TextUtils2.nullToEmpty(item.getName()).trim();
        }

        // Supplies the type title, plural title and text used in labels and messages.
        this.queryTypeInfo = TabType.getQueryType(queryType);

        setPreferredSize(370, 489);
    }

    public static boolean showSaveDialog(Shell shell, HistoryItem item, boolean addNew, ActionLocation actionLocation, TabType queryType, BiConsumer onDone, CollectionRef resourceTarget) {
        // This overload always shows the success notice.
        return showSaveDialog(shell, item, addNew, actionLocation, queryType, onDone, resourceTarget, true);
    }

    public static boolean showSaveDialog(Shell shell, HistoryItem item, boolean addNew, ActionLocation actionLocation, TabType queryType, BiConsumer onDone, CollectionRef resourceTarget, boolean showMessage) {
        SaveQueryDialog dialog = new SaveQueryDialog(shell, item, addNew, queryType, resourceTarget != null);
        // Blocking makes open() return only after the dialog closes, so ret and the getters
        // reflect the user's final choice.
        dialog.setBlockOnOpen(true);
        int ret = dialog.open();
        // OK is returned only when okPressed passed its checks and called super.okPressed.
        if (ret == Window.OK) {
            item.setName(dialog.getName());
            item.setFolderId(dialog.getFolderId());
            // The item keeps its old target unless the checkbox was enabled and ticked.
            if (dialog.shouldSaveTargetDetails()) {
                item.setTarget(resourceTarget);
            }
            item.markModified();

            if (dialog.getBookmark() != null) {
                // The clashing resource is saved before the item. If that save fails, the method
                // returns false before saving the item or running the callback.
                boolean ok = ResourceRegistry.saveAll(List.of(dialog.getBookmark()));
                if (!ok) {
                    return false;
                }
            }

            // Passes the read-only choice captured in okPressed.
            boolean request = ResourceRegistry.saveItem(item, dialog.shouldMakeReadOnly());
            if (!request) {
                return false;
            }

            // Log what was done
            TelemetryLogger.INSTANCE.logBookmarkAdded(queryType, actionLocation);

            // Call callback
            onDone.accept(item, true);

            // Shown only after both saves succeeded and onDone ran.
            if (showMessage) {
                NoticeManager.instance.showNotice(shell, NoticeType.INFO,
                    item.getDisplayName() + " has been successfully saved."
                );
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void create() {
        // super.create builds the dialog area and buttons first, so folderTree and nameField exist
        // when initializeFields uses them.
        super.create();

        initializeFields();
    }

    /**
     * @param title  Format with a %s for the query type, e.g. "%s name"
     */
    private void addLabel(Composite parent, String title) {
        Label l = new Label(parent, SWT.NONE);
        l.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
        // The title's %s takes the type title, so a title T turns "%s name" into "T name". Text
        // without %s, such as "Other options", is unchanged.
        l.setText(String.format(title, queryTypeInfo.getTitle()));
        SwtUtils.createBoldFont(l);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().spacing(5, 5).marginSize(10, 10).build());
        area.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // Return without Ctrl lets traversal go ahead, so the default Save button fires.
        // Ctrl-Return is left untouched.
        area.addTraverseListener(e -> {
            if (SWT.TRAVERSE_RETURN == e.detail) {
                // allow Return (but not Ctrl-Return) for default button
                if ((e.stateMask & SWT.CTRL) == 0) {
                    e.doit = true;
                }
            }
        });

        addNameField(area, this.name);

        Label sep = new Label(area, SWT.HORIZONTAL);
        sep.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        addLocationField(area);

        addLabel(area, "Other options");

        addSaveDetailsOption(area);

        // Without this flag readOnlyButton stays null, so onFolderSelected and okPressed check
        // that it is alive first.
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            addReadOnlyOption(area);
        }

        return area;
    }

    /**
     * The top "name" region
     */
    public void addNameField(Composite parent, String initialName) {
        addLabel(parent, "%s name");

        nameField = new FilterTextBox(parent, initialName);
        nameField.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        nameField.setText(initialName);

        // Save is disabled whenever the trimmed text is empty, e.g. "  " becomes "" and disables
        // Save.
        nameField.addChangeListener((FilterChangeListener) () -> {
            this.name = nameField.getOptionalText()
                .orElse("").trim();

            if (this.name.isEmpty()) {
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            } else {
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
        });
    }

    /**
     * The bottom folder selection position.
     */
    private void addLocationField(Composite parent) {
        addLabel(parent, "%s location");

        Composite c = new Composite(parent, SWT.NONE);
        c.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        c.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).spacing(-1, 0).build());

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(c);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        ToolItem button = new ToolItem(toolBar, SWT.PUSH);
        button.setText("&Add new folder");
        button.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        button.addSelectionListener(new NewFolderSelectionListener(this, parent));

        folderTree = new BookmarkTree(c, queryType);
        // Each folder selection re-evaluates the read-only checkbox.
        folderTree.addSelectionListener((Consumer<TreeNode>) this::onFolderSelected);
    }

    private void onFolderSelected(TreeNode treeNode) {
        // No selection or a top-level node disables the read-only checkbox; nested nodes enable
        // it.
        if (SwtUtils.isWidgetAlive(readOnlyButton)) {
            if (treeNode == null) {
                readOnlyButton.setEnabled(false);
            } else {
                readOnlyButton.setEnabled(!treeNode.isTopLevel());
            }
        }
    }


    /**
     * Receives a possible name, and modifies it until it is unique.
     */
    final String uniqueName(UUID folderId, String name) {
        // Trimmed first. If the name is taken, "(n)" is appended counting from 1, e.g. with
        // "Orders" and "Orders(1)" taken, the result is "Orders(2)".
        name = name.trim();

        HistoryItem existing = ResourceRegistry.primary.findByName(name, folderId);
        if (existing == null) {
            return name;
        } else {
            int index = 0;
            String newName;
            do {
                index++;
                newName = name + "(" + index + ")";
            } while (ResourceRegistry.primary.findByName(newName, folderId) != null);
            return newName;
        }
    }

    private void addSaveDetailsOption(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutBuilder.create()
            .marginSize(0, 0)
            .columns(2)
            .build()
        );

        saveDetailsButton = new Button(c, SWT.CHECK);
        saveDetailsButton.setText("Save target details");
        // Disabled and unticked when no target was supplied; otherwise ticked by default.
        saveDetailsButton.setEnabled(this.saveTargetDetails);
        saveDetailsButton.setSelection(saveTargetDetails);

        String helpText = null;
        // Script items get the server-based help text; every other type gets the collection/SQL
        // text.
        if (target.getResourceType() == SpecificResourceType.SCRIPT) {
            helpText = "Adds the server name to the query, and optionally the database and collection name.";
        } else {
            helpText = "Adds the collection name to the query. For SQL queries, the database name is added to the query, and optionally the table or view name.";
        }
        SwtUtils.createToolBar(c, helpText);
    }

    private void addReadOnlyOption(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutBuilder.create()
            .marginSize(0, 0)
            .columns(2)
            .build()
        );

        readOnlyButton = new Button(c, SWT.CHECK);
        readOnlyButton.setText(String.format("Make %s read-only", queryTypeInfo));

        SwtUtils.createToolBar(c,
            String.format("%s saved in shared folders can be set as read-only so that they can only be overwritten by the user who locked them (as long as they're still an editor or manager) or a manager of the folder. Any user allowed to overwrite a read-only %s will be prompted to confirm any changes before overwriting.", queryTypeInfo.getPluralTitle(), queryTypeInfo)
        );
    }

    protected void initializeFields() {
        if (this.target != null) {
            // An unknown or null folder id falls back to the local root, so some folder is always
            // revealed.
            FolderItem folderItem = ResourceRegistry.primary.findFolder(this.folderId);
            if (folderItem == null) {
                folderItem = ResourceRegistry.getLocalRoot();
            }
            folderTree.revealItem(folderItem, false);
        }
        // Sets the name and takes focus only while the field exists.
        if (!SwtUtils.isWidgetDisposedOrNull(nameField)) {
            this.nameField.setText(TextUtils2.nullToEmpty(name));
            this.nameField.setFocus();
        }
    }

    /**
     * Local folders map to the store's local folder id. Shared folders map to the registry folder
     * found or created for their item. Repository nodes map to their own resource id when
     * selectable and to their parent id otherwise. Any other node, or a repository node without a
     * resource, gives null.
     */
    final UUID folderUuidOf(TreeNode node) {
        String id = null;
        if (node instanceof FolderNode) {
            FolderNode folder = (FolderNode) node;
            if (folder instanceof LocalResourcesFolder) {
                id = FolderBookmarkStore.getInstance().getLocalFolder().getId().toString();
            } else if (folder instanceof SharedFolderNode) {
                SharedFolderNode scriptsRootFolderNode = (SharedFolderNode) folder;
                // findOrCreateFor can create the registry folder while this mapping runs.
                id = ResourceRegistry.findOrCreateFor(scriptsRootFolderNode.getSharedItem())
                    .getId().toString();
            }
        } else if (node instanceof RepositoryNode) {
            RepositoryNode repoNode = (RepositoryNode) node;
            ShareItem entry = repoNode.getResource();
            if (entry != null) {
                if (repoNode.isSelectable()) {
                    id = entry.getMetadata()
                        .getResourceId();
                } else {
                    id = entry.getMetadata().getParentId();
                }
            }
        }

        if (id == null) {
            return null;
        } else {
            // A malformed id string makes UUID.fromString throw IllegalArgumentException.
            return UUID.fromString(id);
        }
    }

    /**
     * Orders the Save and Cancel buttons depending on the platform.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Save comes first on Windows
        if (Platform2.isWindows()) {
            // Save is the default button in both orders, so the Return handling above triggers it.
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        shell.setText(String.format("Save %s", queryTypeInfo));
    }

    @Override
    protected void okPressed() {
        // Without a selected folder, a notice is shown and the dialog stays open.
        TreeNode selectedItem = this.folderTree.getSelectedItem();
        if (selectedItem == null) {
            MessageDialogs.showInformation(
                getShell(),
                "No Folder Selection",
                String.format("Please select a folder location to save %s.", queryTypeInfo));
            return;
        }

        this.folderId = folderUuidOf(this.folderTree.getSelectedItem());
        // The clash lookup uses the freshly chosen folder, which can be null if the node did not
        // map to an id.
        existingBookmark = target.getResourceKind().findResourceByName(this.name, this.folderId);

        // Measured after trimming, so 125 characters pass and 126 are rejected.
        if (this.name.trim().length() > 125) {
            MessageDialogs.showInformation(AppWindow.getShell(), String.format("%s name is too long", queryTypeInfo.getTitle()), QueryFolderDialogs.nameTooLongMessage(queryTypeInfo.getTitle()));
            return;
        }

        if (existingBookmark != null) {
            // Anything under the same name as the source is OK
            if (!this.target.getId().toString().equals(existingBookmark.getMetadata().getResourceId())) {
                // An editable clash asks to overwrite, and Cancel keeps the dialog open. A
                // read-only clash is refused outright.
                if (QueryFolderDialogs.canEdit(existingBookmark)) {
                    boolean confirm = MessageDialogs.confirmOkCancel(getShell(), "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?", queryTypeInfo, name));
                    if (!confirm) {
                        return;
                    }
                } else {
                    MessageDialogs.showError(getShell(), "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\noverwritten. Please choose a different name or folder.", queryTypeInfo, name));
                    return;
                }
            }
        }

        // Snapshot before closing. A disabled checkbox counts as false even if it is ticked.
        this.includeTargetDetails = this.saveDetailsButton.getEnabled() && this.saveDetailsButton.getSelection();
        // Read-only needs the checkbox to exist (team sharing), be enabled (non-top-level folder)
        // and be ticked.
        this.readOnly = SwtUtils.isWidgetAlive(this.readOnlyButton) && this.readOnlyButton.getEnabled() && this.readOnlyButton.getSelection();

        // Sets the OK return code and closes, disposing the widgets read above.
        super.okPressed();
    }


    @Override
    protected void cancelPressed() {
        super.cancelPressed();
    }

    /**
     * Getters read plain fields, so they stay valid after the dialog has closed.
     */
    public String getName() {
        return name;
    }

    public UUID getFolderId() {
        return folderId;
    }

    public ShareableResource getBookmark() {
        return existingBookmark;
    }

    public boolean shouldSaveTargetDetails() {
        return includeTargetDetails;
    }

    public boolean shouldMakeReadOnly() {
        return this.readOnly;
    }
}
