/*
 * A resizable JFace tray dialog that shows one connection as a tree and lets the user pick a
 * database collection as the new source or target. The uuid of the collection passed in selects
 * the connection. createContents first lets JFace build the header, tree and buttons, then
 * refreshTree loads the tree and selects its root. Every selection change runs updateSelection,
 * which keeps the selection field and the OK button in step, and a double-click on an expandable
 * database node accepts that node at once. setShowSearch and setAutoExpand take effect only when
 * called before the dialog is created, because createDialogArea and createTree read them.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.FilteredTreeViewer;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.ServerTreeLabelProvider;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class CollectionChooserDialog extends TrayDialog {

    private final EndpointRole role;
    /**
     * The collection shown as current: its uuid picks the connection to load, and its display name
     * goes into the header.
     */
    private final CollectionInfo collection;
    private ConnectionTreeToolbar searchPanel;
    private TreeViewer treeViewer;
    /**
     * Result read by getSelectedCollection; it stays null until a database node is selected or
     * double-clicked.
     */
    private CollectionInfo selection;

    private boolean showSearch = true;
    /**
     * Passed to ServerTreeContentProvider when the tree is built; setAutoExpand switches it
     * between 4 and 0.
     */
    private int expandLevel = 4;

    public CollectionChooserDialog(Shell shell, EndpointRole role, CollectionInfo selected) {
        super(shell);
        this.role = role;
        collection = selected;
        // make the dialog resizable
        int shellStyle = this.getShellStyle();
        setShellStyle(shellStyle | SWT.RESIZE);
    }

    @Override
    protected Control createContents(Composite parent) {
        // super.createContents builds the dialog area and the button bar. refreshTree must run
        // after it, because its root selection calls updateSelection, which needs both treeViewer
        // and the OK button.
        Control contents = super.createContents(parent);
        refreshTree();
        return contents;
    }

    private void refreshTree() {
        Connection3 connection = AppWindow.getInstance().getConnectionManager().connectById(collection.getUuid(), false);
        if (connection != null) {
            ConnectionNode root = new ConnectionNode(connection);
            ArrayList<Object> input = new ArrayList<>();
            input.add(root);
            treeViewer.setInput(input);
            // Selecting the root fires updateSelection, and the root is no DatabaseObjectNode node, so
            // OK starts disabled.
            treeViewer.setSelection(new StructuredSelection(root));
            treeViewer.getTree().setFocus();
        } else {
            // With no connection the tree is emptied, and the selection field keeps whatever value
            // it had.
            treeViewer.setInput(null);
        }
    }

    @Override
    public void create() {
        // The shell exists only after super.create, so the title is set afterwards.
        super.create();
        // Set the title
        if (role.equals(EndpointRole.SOURCE)) {
            getShell().setText("Change source");
        } else {
            getShell().setText("Change target");
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        dialogArea.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 0).build());

        if (role.equals(EndpointRole.SOURCE))
            createHeader(dialogArea,
                    "Choose source collection",
                    new StyledString("Selected source: ")
                            .append(collection.getDisplayName())
            );
        if (role.equals(EndpointRole.TARGET))
            createHeader(dialogArea,
                    "Choose target collection",
                    new StyledString("Selected source: ")
                            .append(collection.getDisplayName())
            );

        Composite composite = new Composite(dialogArea, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).marginSize(5, 5).build());
        // Height is two-thirds of the shell height after SwtUtils.unscaleY, using integer
        // division: 600 gives 400.
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, true).size(-1, SwtUtils.unscaleY(getShell().getSize().y) * 2 / 3).build());

        // The search panel is built before the tree because createTree hands the viewer to it.
        if (showSearch)
            createSearchPanel(composite);

        createTree(composite);

        SwtUtils.createSeparator(composite);
        return dialogArea;
    }

    private void createTree(Composite parent) {
        Composite treeComposite = new Composite(parent, SWT.NONE);
        treeComposite.setLayout(GridLayoutBuilder.create().build());
        treeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

        Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(treeComposite);
        tree.setLayoutData(LayoutDataBuilder
                .createDefault()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .span(2, 1).build());

        treeViewer = new FilteredTreeViewer(tree);
        // expandLevel is read only here, so changing it later does not affect this viewer.
        ServerTreeContentProvider contentProvider = new ServerTreeContentProvider(treeViewer, expandLevel);
        treeViewer.setContentProvider(contentProvider);
        ServerTreeLabelProvider labelProvider = new ServerTreeLabelProvider();
        treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
        treeViewer.setAutoExpandLevel(2);
        this.getShell().layout(true, true);
        addTreeListeners();
        if (showSearch) {
            // searchPanel exists only when showSearch was true during createDialogArea, hence the
            // same test.
            searchPanel.setViewer(treeViewer);
            searchPanel.createContextMenu();
        }
    }

    private void addTreeListeners() {

        // A double-click on a non-leaf DatabaseObjectNode node accepts that node and closes the dialog.
        // For any other node, the first selected element is expanded.
        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection != null && !selection.isEmpty()) {
                for (Object e : treeViewer.getStructuredSelection().toList()) {
                    if (e instanceof DatabaseObjectNode) {
                        DatabaseObjectNode ur = (DatabaseObjectNode) e;
                        // Unlike updateSelection, which takes any database node, a double-click
                        // accepts only nodes the viewer reports as expandable.
                        if (treeViewer.isExpandable(ur)) {
                            // The result is stored before buttonPressed(OK), which runs okPressed
                            // and closes the dialog, so getSelectedCollection sees it afterwards.
                            this.selection = CollectionInfo.of(ur.getConnection().getId(), ur.getDatabaseNode().getDatabaseName(), ur.getName());
                            this.buttonPressed(OK);
                            return;
                        }
                    }
                    treeViewer.setExpandedState(selection.getFirstElement(), true);
                }
            }
        });
        treeViewer.addSelectionChangedListener((event) -> {
            updateSelection();
        });

        ShortcutTable table = new ShortcutTable();
        // A plain key binding runs okPressed only while OK is enabled, so accepting from the
        // keyboard follows the same rule as the button.
        table.newBuilder(ShortcutBinder.plainKeyMatcher())
                .enabledWhen((x) -> getButton(OK).getEnabled())
                .action(this::okPressed);
        // bind refresh action
        table.forBinding(ShortcutAction2.CONNECTION_TREE_REFRESH_ALL)
                .when(() -> searchPanel != null)
                .action(() -> searchPanel.refresh());
        treeViewer.getTree().addKeyListener(ShortcutListeners.keyListener(table));
    }

    /**
     * Takes the first DatabaseObjectNode node in the selection. The early return skips the null check,
     * so this relies on the OK button existing whenever such a node is selected.
     */
    private void updateSelection() {
        if (showSearch)
            searchPanel.updateToolBar();
        Button okButton = getButton(OK);
        // The first database node in the selection wins; when several are selected, the rest are
        // ignored.
        for (Object e : treeViewer.getStructuredSelection().toList()) {
            if (e instanceof DatabaseObjectNode) {
                DatabaseObjectNode ur = (DatabaseObjectNode) e;
                // When a later selection holds no database node, selection keeps its last value
                // and only OK is disabled.
                selection = CollectionInfo.of(ur.getConnection().getId(), ur.getDatabaseNode().getDatabaseName(), ur.getName());
                okButton.setEnabled(true);
                return;
            }
        }
        if (okButton != null)
            okButton.setEnabled(false);
    }

    private void createSearchPanel(Composite parent) {
        searchPanel = new ConnectionTreeToolbar(parent);
        searchPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        searchPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.LEFT, SWT.CENTER).build());
    }


    /**
     * Builds a title row and a styled description row using the dialog fonts, with a separator
     * below the header.
     */
    protected void createHeader(Composite parent, String title, StyledString description) {
        Composite headContainer = new Composite(parent, SWT.NONE);
        headContainer.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 0).build());
        headContainer.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        Composite header = new Composite(headContainer, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create().margins(14, 14, 16, 15).spacing(0, 3).build());
        header.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        Label headerText = new Label(header, SWT.LEFT);
        headerText.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        headerText.setText(title);
        headerText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        GridTable dialogHeaderDescription = new GridTable(header, SWT.NONE);
        dialogHeaderDescription.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        dialogHeaderDescription.setStyledText(description);
        dialogHeaderDescription.installOverlay();
        dialogHeaderDescription.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        SwtUtils.createSeparator(headContainer);
    }

    public CollectionInfo getSelectedCollection() {
        return selection;
    }

    /**
     * Fluent setter; it must be called before the dialog is created, because createDialogArea and
     * updateSelection read showSearch.
     */
    public CollectionChooserDialog setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
        return this;
    }

    public CollectionChooserDialog setAutoExpand(boolean expand) {
        // true passes 4 levels to the content provider and false passes 0; the value is read only
        // when createTree runs.
        expandLevel = expand ? 4 : 0;
        return this;
    }
}
