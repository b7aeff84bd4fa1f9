/*
 * Builds a filterable tree of bookmark folders and queries with a single column, backed by a
 * BookmarkTreeContentProvider that the constructor waits on before it sets the input. Filter text
 * from the FilterPanel drives search, which counts matching repository nodes. search then either
 * expands the whole tree or restores the stored expansion through updateExpansion and the
 * autoExpanded flag. Selection changes are forwarded to registered TreeNode consumers, and
 * double-clicks open or close a folder in both viewer and provider. revealItem reloads the
 * provider, expands the target's parent and selects the target, and can also open its name editor.
 */
package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppLauncher;
import eldanex.gui.recent.FolderBookmarkStore;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.RepositoryNode;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.TreeNode;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.gui.ViewActions;
import app.utils.gui.FilterPanel;
import app.utils.gui.ColumnEditorActivation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.history.TabType;

public class BookmarkTree implements ViewActions {
    final Tree tree;
    final TreeViewer viewer;
    private final TreeColumnLayout columnLayout;
    private final FilterPanel toolBar;
    ColumnViewerEditorActivationStrategy activationStrategy;
    TreeViewerColumn nameColumn;
    /**
     * Set once search has expanded the whole tree for an active filter, so that the stored
     * expansion is restored only after the filter text is gone, and only once.
     */
    private boolean autoExpanded = false;
    final BookmarkTreeContentProvider contentProvider;
    /**
     * Called with the first selected node on each viewer selection change; the node is null when
     * the selection is empty.
     */
    private final List<Consumer<TreeNode>> selectionListeners = new ArrayList<>();

    public BookmarkTree(final Composite parent,TabType context) {

        // The tool bar is created in parent before the panel, and the panel grabs the remaining
        // space; the tree sits alone in the panel so that the TreeColumnLayout can size its
        // column.
        toolBar = new FilterPanel(parent, SWT.NONE, this, false, false, false, true);
        toolBar.setMargins(0, 0, 5, 5);
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        columnLayout = new TreeColumnLayout();
        panel.setLayout(columnLayout);
        tree = (Tree) WidgetFactory2.toolBarFactory.createTree(panel);
        tree.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
        viewer = new ExpandableTreeViewer(this, tree);
        // Level 2 expands the root folders so that their direct children show as soon as the input
        // is set.
        viewer.setAutoExpandLevel(2);
        contentProvider = new BookmarkTreeContentProvider(viewer, false,true);
        contentProvider.setContext(context);
        contentProvider.setTextFilter(toolBar);

        createNameColumn();
        // The editing support needs nameColumn, so createNameColumn must run before this line.
        nameColumn.setEditingSupport(new NameEditingSupport(this, viewer));

        activationStrategy = new ColumnEditorActivation(viewer, SWT.F2);
        // Tabbing moves between editable cells of the row, and keyboard activation lets the F2
        // strategy start the name editor.
        TreeViewerEditor.create(viewer, null, activationStrategy, ColumnViewerEditor.TABBING_CYCLE_IN_ROW | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        viewer.setContentProvider(contentProvider);
        // The root folders load off the UI thread; the tree waits for them, so that the dialog can
        // reveal and select its folder as soon as the tree is built.
        AppLauncher.runWithUiPumping(contentProvider.getLoadTask()::join);
        viewer.setInput(contentProvider.snapshotRootNodes(false));
        viewer.addSelectionChangedListener((SelectionChangedEvent event) -> this.fireSelectionChanged());
        this.toolBar.toggle(true, false);

        panel.pack();
        // The tabs are set to the save-query type whatever context was passed in, and the provider
        // is reloaded after that.
        contentProvider.setTabs(false,TabType.SAVE_QUERY);
        contentProvider.reload();

        // A double-click on a node with children closes it on all levels or opens it by one level,
        // and it mirrors the change in the provider so that the provider's stored expansion
        // matches the viewer; redraw stays off while both happen.
        viewer.addDoubleClickListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if(selection != null && !selection.isEmpty()){
                TreeNode o = (TreeNode) selection.getFirstElement();
                this.withoutRedraw(() -> {
                    if(((ITreeContentProvider) viewer.getContentProvider()).hasChildren(o)){
                        if(viewer.getExpandedState(o)){
                            viewer.collapseToLevel(o,AbstractTreeViewer.ALL_LEVELS);
                            contentProvider.collapseNode(o);
                        } else{
                            viewer.expandToLevel(o,1);
                            contentProvider.expandNode(o);
                        }
                    }
                });
            }
        });

    }

    /**
     * Shows an information dialog and returns false when the trimmed name is empty, is longer than
     * 125 characters, or is already used by a different item under the same parent. A match with
     * historyItem's own id counts as keeping its name and passes. For example, "   " fails as
     * empty, and a 126-character name fails as too long.
     */
    boolean validateFolderName(String name, HistoryItem historyItem) {
        HistoryItem old = ResourceRegistry.primary.findByName(name, historyItem.getParentId());
        if (name.trim().isEmpty()) {
            MessageDialogs.showInformation(AppWindow.getShell(), "Empty folder name", "Empty folder name is provided. Please enter a valid folder name.");
            return false;
        } else if (name.trim().length() > 125) {
            MessageDialogs.showInformation(AppWindow.getShell(), "Folder name is too long", QueryFolderDialogs.nameTooLongMessage("folder"));
            return false;
        } else if (old != null && !Objects.equals(old.getId(), historyItem.getId())) {
            MessageDialogs.showInformation(AppWindow.getShell(), "Folder name exists", "A folder with the same name already exists. Please enter another name.");
            return false;
        }
        return true;
    }

    private void fireSelectionChanged() {
        notifyListeners((TreeNode) ((IStructuredSelection) this.viewer.getStructuredSelection()).getFirstElement());
    }

    public void addSelectionListener(Consumer<TreeNode> consumer) {
        this.selectionListeners.add(consumer);
    }

    public void removeSelectionListener(Consumer<TreeNode> consumer) {
        this.selectionListeners.remove(consumer);
    }

    private void notifyListeners(TreeNode folderItem) {
        this.selectionListeners.forEach(listener -> listener.accept(folderItem));
    }

    /**
     * Weight 1 gives the only column the full width of the tree.
     */
    private void createNameColumn() {
        this.nameColumn = new TreeViewerColumn(this.viewer, 0);
        this.columnLayout.setColumnData(this.nameColumn.getColumn(), new ColumnWeightData(1));
        this.nameColumn.setLabelProvider(new IconLabelProvider(this));
    }

    /**
     * Returns false only when the tree or the item is null, and returns true even when the item is
     * not found. The provider is reloaded first so that the lookup sees current data, and the
     * parent is expanded before the item is looked up so that its tree item can be reached.
     */
    public boolean revealItem(FolderItem abstractHistoryItem, boolean edit) {
        if (this.tree == null || abstractHistoryItem == null) {
            return false;
        }

        contentProvider.reload();
        TreeNode parentItem = findItemByUuid(abstractHistoryItem.getParentId(), tree);
        if (parentItem != null && !viewer.getExpandedState(parentItem)) {
            contentProvider.expandNode(parentItem);
        }

        TreeNode item = findItemByUuid(abstractHistoryItem.getId(), tree);
        if (item != null) {
            contentProvider.expandNode(item);
            this.viewer.setSelection(new StructuredSelection(item), true);
            if (!viewer.isCellEditorActive() && edit) {
                // Editing starts asynchronously so that the selection and reveal finish first, and
                // it is skipped while another cell editor is active.
                SwtUtils.asyncExecOnDisplay(() -> viewer.editElement(item, 0));
            }
        }

        return true;
    }

    public void refresh() {
        if (this.viewer != null) {
            this.viewer.refresh();
        }

    }

    /**
     * Returns a node only when exactly one tree item is selected and its data is a TreeNode;
     * otherwise it returns null.
     */
    public TreeNode getSelectedItem() {
        if (this.tree == null) {
            return null;
        }

        TreeItem[] sel = this.tree.getSelection();
        TreeNode abstractHistoryItem = null;
        if (Arrays.stream(sel).count() == 1) {
            for (TreeItem item : sel) {
                if (item.getData() instanceof TreeNode) {
                    abstractHistoryItem = ((TreeNode) item.getData());
                }
            }
        }
        return abstractHistoryItem;
    }


    @Override
    public void clear() {

    }

    @Override
    public boolean hasItem(int index) {
        return true;
    }

    @Override
    public void setState(boolean toggles, boolean setSuggestionBox) {
        // The panel is toggled first, then its current text is applied at once.
        this.toolBar.toggle(toggles, setSuggestionBox);
        this.toolBar.searchNow();
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    /**
     * Walks every provider node depth-first with a stack and counts the repository nodes whose
     * name contains the expression; folders are descended into but never counted. With case
     * sensitivity off, both sides are lowercased, so "Sales" matches a node named "q-sales".
     * Afterwards the selection is cleared and the expansion is updated for the current filter
     * text.
     */
    @Override
    public int search(String searchExpression, boolean isCaseSensitive, boolean isRegularExpression) {

        final String matchingExpression = isCaseSensitive ? searchExpression : searchExpression.toLowerCase();
        final Stack<TreeNode> stack = new Stack<>();
        stack.addAll(contentProvider.getRootNodes());
        List<RepositoryNode> matchingNodes = new ArrayList<>();
        while (!stack.isEmpty()) {
            TreeNode node = stack.pop();

            String nodeName = isCaseSensitive ? node.getName() : node.getName().toLowerCase();
            if (nodeName.contains(matchingExpression) && node instanceof RepositoryNode) {
                matchingNodes.add((RepositoryNode) node);
            }
            if (!node.getChildNodes().isEmpty()) {
                stack.addAll(node.getChildNodes());
            }
        }
        viewer.setSelection(StructuredSelection.EMPTY);
        this.updateExpansion();
        return matchingNodes.size();
    }


    private void withoutRedraw(Runnable runnable) {
        this.tree.setRedraw(false);
        try {
            runnable.run();
        } finally {
            this.tree.setRedraw(true);
        }
    }

    @Override
    public void reset() {
        if (this.toolBar.hasFindText()) {
            this.toolBar.clearFindText();
        }
    }

    @Override
    public void selectAll() {

    }

    @Override
    public void copy() {

    }

    @Override
    public boolean canPaste() {
        // True while filter text is present; updateExpansion uses this to tell whether a filter is
        // active.
        return this.toolBar.hasFindText();
    }

    @Override
    public String getFilter() {
        return "";
    }

    @Override
    public void attachMenu(Menu menu) {

    }

    @Override
    public void setEditable(boolean useSuggestions) {
        // The viewer is refreshed first; when suggestions are off, the filter expansion is applied
        // again.
        this.viewer.refresh();
        if(!useSuggestions){
            this.updateExpansion();
        }
    }

    @Override
    public boolean isEditable() {
        return toolBar.isActive();
    }

    @Override
    public boolean canSelectAll() {
        return viewer.getTree().isDisposed();
    }

    // Expands the whole tree while a filter is active and restores the stored expansion once it is gone.
    private void updateExpansion() {
        // Each call with filter text expands everything again, while the reload that restores the
        // stored expansion runs only on the first call after the text is cleared.
        if (this.canPaste()) {
            if (!this.autoExpanded) {

                this.autoExpanded = true;
            }

            this.viewer.expandAll();
        } else if (this.autoExpanded) {
            // Redraw stays off during the reload so that the tree folding back is not painted step
            // by step.
            this.withoutRedraw(this.contentProvider::reload);
            this.autoExpanded = false;
        }

    }

    // Top-level folders are matched by their folder id, other items by the id of their resource.
    private static TreeNode findItemByUuid(UUID itemUuid, Tree tree) {
        // A null id yields null; any other id is looked up in the primary registry, and the
        // FolderItem found decides whether folder ids or resource ids are compared.
        if (itemUuid == null) {
            return null;
        }

        FolderItem folder = (FolderItem) ResourceRegistry.primary.findById(itemUuid);

        final Stack<TreeItem> stack = new Stack<>();
        TreeNode found = null;
        stack.addAll(List.of(tree.getItems()));

        while (!stack.isEmpty()) {
            TreeItem node = stack.pop();
            UUID id = null;
            TreeNode n = null;

            // For a top-level target only folder nodes are compared: the local folder by the
            // store's local folder id, and a shared folder by the id of the registry entry found
            // or created for its shared item.
            if (folder.isTopLevel()) {
                if (node.getData() instanceof FolderNode) {
                    FolderNode fnode = (FolderNode) node.getData();
                    if (fnode instanceof LocalResourcesFolder) {
                        id = FolderBookmarkStore.getInstance().getLocalFolder().getId();
                    } else if (fnode instanceof SharedFolderNode) {
                        id = ResourceRegistry.findOrCreateFor(((SharedFolderNode) fnode).getSharedItem()).getId();
                    }
                    n = fnode;
                }
            } else if (node.getData() instanceof RepositoryNode) {
                RepositoryNode repositoryNode = (RepositoryNode) node.getData();
                // Resource ids are stored as text and parsed here; text that is not a UUID makes
                // fromString throw.
                id = UUID.fromString(repositoryNode.getResource().getMetadata().getResourceId());
                n = repositoryNode;
            }

            // Only tree items that already exist in the widget are visited, and the first match
            // ends the walk.
            if (id != null && Objects.equals(folder.getId(), id)) {
                found = n;
                break;
            }
            if (node.getItems().length != 0) {
                stack.addAll(List.of(node.getItems()));
            }
        }
        return found;
    }


}
