/*
 * Panel that shows a connection's tables as a lazily loaded tree, with a text filter and a
 * table-type filter. bindConnection takes a cached ConnectionTree for the connection and sets its
 * root node. After loading, it expands the tree and passes the prefetch result to the loaded
 * handler. Typing in the filter box, after ItemContext's delay, or changing the type combo, at
 * once, calls applyFilter. applyFilter copies the filter state into the ConnectionTree, where
 * DbTreeNode reads it when filtering children, and refreshes the viewer on the UI thread.
 * Selection and double-click events go to the handlers that callers set.
 */
package t3.utils.export.ui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.EnumCombo;
import app.utils.gui.FilterTextBox;
import app.utils.gui.TreeComposite;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Callers should use #bindConnection and #clearConnection to control the contents of this panel.
 * Then, use the #set*Handler methods to define how this component should interact with other elements in the app
 */
public class TreeViewPanel extends Composite
{
    final TreeComposite treeComposite;
    /**
     * This is null before bindConnection and after clearConnection; applyFilter does nothing while
     * it is null.
     */
    private ConnectionTree connectionTree;
    /**
     * The selection and table handlers stay null until set, and both are checked before use.
     */
    private Consumer selectionHandler;
    private Consumer tableHandler;
    /**
     * The constructor sets this to a handler that shows the warning panel; setLoadedHandler
     * replaces it.
     */
    private Consumer loadedHandler;
    private final FilterTextBox filterBox;
    private final EnumCombo<TableTypeFilter> typeCombo;

    /**
     * @param multiSelect true if multiple tables can be selected
     */
    public TreeViewPanel(Composite parent, int swtStyle, boolean multiSelect)
    {
        super(parent, swtStyle);
        this.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        final Composite filterBar = new Composite(this, SWT.NONE);
        filterBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        filterBar.setLayout(GridLayoutBuilder.create().columns(2).build());

        filterBox = new TraverseHandler(this, filterBar, "Type here to filter SQL Tables", SWT.SEARCH);
        filterBox.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        final Composite typeCombo = new Composite(filterBar, SWT.NONE);
        typeCombo.setLayoutData(LayoutDataBuilder.create().build());
        typeCombo.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

        new Label(typeCombo, SWT.NONE).setText("Show:");
        // Each type-combo change saves the chosen display string under "sqlFilter" in this
        // preference store.
        final KeyValueStore kv = PreferenceManager.getDefault().subStore("SqlFilterTable");
        this.typeCombo = new EnumCombo<>(typeCombo, Arrays.asList(TableTypeFilter.values()), TableTypeFilter.ALL, TableTypeFilter::getDisplayString);
        this.typeCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        treeComposite = new TreeComposite(this, SWT.NONE, multiSelect);
        treeComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        // On each selection change the handler receives only the tables of selected leaf items;
        // selected inner nodes are ignored.
        treeComposite.addSelectionListener(s ->
        {
            if (this.selectionHandler != null)
            {
                this.selectionHandler.accept(this.getSelectedTables());
            }
        });
        treeComposite.addDoubleClickListener(items ->
        {
            // Double-click acts only when exactly one item is involved: a leaf passes its table to
            // tableHandler, and any other node toggles its expansion.
            if (items.size() == 1)
            {
                DbTreeItem item = (DbTreeItem) items.get(0);
                if(item.isLeaf())
                {
                    if (tableHandler != null)
                    {
                        this.tableHandler.accept(item.getTable());
                    }
                }
                else
                {
                    treeComposite.toggleExpand(item);
                }
            }
        });
        // Text changes go through ItemContext, which delays applyFilter.
        filterBox.addChangeListener(new ItemContext(this));

        this.typeCombo.addChangeListener(newType ->
        {
            kv.put("sqlFilter", newType.getDisplayString());
            kv.save();
            // A type change is applied at once, without the delay used for text.
            applyFilter();
        });

        final Composite warningPanel = new Composite(this, SWT.NONE);
        warningPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        warningPanel.setLayoutData(LayoutDataBuilder.createDefault().build());
        new Label(warningPanel, SWT.NONE).setImage(IconRegistry2.getIcon(GuiIcon.Warning));
        new Label(warningPanel, SWT.NONE).setText("Tables could not be prefetched, search will only work over fully expanded nodes.");

        // The warning stays hidden until a load reports that prefetching failed.
        warningPanel.setVisible(false);

        this.setLoadedHandler((Consumer<Boolean>) loaded ->
        {
            if (!loaded)
            {
                // Load results can arrive off the UI thread, so the panel is shown through
                // runIfNotPending.
                SwtUtils.runIfNotPending(warningPanel, () -> warningPanel.setVisible(true));
            }
        });
    }

    final void applyFilter()
    {
        if (this.connectionTree != null)
        {
            // Type filter and selection must be set before the refresh, because
            // DbTreeNode.getFuture reads them when it filters children.
            this.connectionTree.setTypeFilter(this.typeCombo.getSelectedValue());

            String currentText = this.filterBox.getValue().orElse("");
            // The text is split on whitespace runs, so "orders  items" becomes ["orders",
            // "items"], and an empty box becomes [""], which DbTreeNode drops as blank.
            connectionTree.setSelection(Arrays.asList(currentText.split("\\s+")));

            // With no text and type ALL, nothing is filtered, so the viewer is only refreshed
            // without expanding every node.
            if(currentText.isEmpty() && this.typeCombo.getSelectedValue() == TableTypeFilter.ALL)
            {
                // The refresh waits for the metadata load, and the callback may run on the loading
                // thread, so all viewer work is posted through runIfNotPending.
                connectionTree.getLoadFuture().thenAccept(loaded ->
                {
                    if ((Boolean) loaded)
                    {
                        SwtUtils.runIfNotPending(this.treeComposite, () ->
                        {
                            // Redraw is turned off during the refresh so the tree repaints once
                            // afterwards.
                            treeComposite.getViewer().getControl().setRedraw(false);
                            treeComposite.getViewer().refresh();
                            treeComposite.getViewer().getControl().setRedraw(true);
                        });
                    }
                    else
                    {
                        // Without a prefetch, the tree is refreshed on the UI thread and nothing
                        // is expanded. The search then covers only
                        // nodes that are already expanded.
                        SwtUtils.runIfNotPending(this.treeComposite, () -> treeComposite.getViewer().refresh());
                    }
                });
            }
            else
            {
                connectionTree.getLoadFuture().thenAccept(loaded ->
                {
                    if ((Boolean) loaded)
                    {
                        SwtUtils.runIfNotPending(this.treeComposite, () ->
                        {
                            treeComposite.getViewer().getControl().setRedraw(false);
                            // With a filter active, expandAll makes every node load its children,
                            // so the filter reaches all levels before the refresh.
                            treeComposite.getViewer().expandAll();
                            treeComposite.getViewer().refresh();
                            treeComposite.getViewer().getControl().setRedraw(true);
                        });
                    }
                    else
                    {
                        // Without a prefetch there is no expandAll; the refresh only covers nodes
                        // already expanded, as the warning panel states.
                        SwtUtils.runIfNotPending(this.treeComposite, () -> treeComposite.getViewer().refresh());
                    }
                });
            }
        }
    }

    private List getSelectedTables()
    {
        // Only leaf items count, and each one is mapped to its table.
        return (List) this.treeComposite.getSelection().stream().filter(item -> ((DbTreeItem) item).isLeaf()).map(item -> ((DbTreeItem) item).getTable()).collect(Collectors.toList());
    }

    /**
     * Bind this panel to a connection. Selection handlers remain the same.
     */
    public void bindConnection(VeltaVioEditor connection)
    {
        // The ConnectionTree comes from a shared cache keyed by the connection, while the
        // selection, table and loaded handlers are left as they are.
        this.connectionTree = ConnectionTreeCache.INSTANCE.forConnection(connection);
        this.treeComposite.setRoot(this.connectionTree.createRootNode());
        this.treeComposite.setVisible(true);

        /*
         * Once the tables are loaded, expand everything if there is a single top-level item,
         * otherwise expand only the first level.
         */
        this.treeComposite.getLoadedFuture().thenAcceptAsync(v ->
        {
            connectionTree.getLoadFuture().thenAcceptAsync(loaded ->
            {
                if ((Boolean) loaded)
                {
                    SwtUtils.runIfNotPending(treeComposite, () ->
                    {
                        // A single top-level item, such as one catalog, is fully expanded; with
                        // several, only the first level is expanded.
                        if (treeComposite.getViewer().getTree().getItems().length == 1)
                        {
                            treeComposite.getViewer().expandAll();
                        }
                        else
                        {
                            treeComposite.getViewer().expandToLevel(1);
                        }
                    });
                }
                // The loaded handler receives both true and false results; with the constructor's
                // default, false shows the warning panel.
                this.loadedHandler.accept(loaded);
            });
        });
    }

    /**
     * Detaches the panel from its connection and hides the tree.
     */
    public void clearConnection()
    {
        // Clearing the field makes applyFilter do nothing; the tree keeps its root and is only
        // hidden.
        this.connectionTree = null;
        // The disposal check lets this be called after the tree widget has been disposed.
        if (!SwtUtils.isWidgetDisposedOrNull(treeComposite))
        {
            treeComposite.setVisible(false);
        }
    }

    public void setSelectionHandler(Consumer selectionHandler)
    {
        this.selectionHandler = selectionHandler;
    }

    public void setTableHandler(Consumer tableHandler)
    {
        this.tableHandler = tableHandler;
    }

    public void setLoadedHandler(Consumer loadedHandler)
    {
        // This replaces the constructor's default handler, so the warning panel is no longer shown
        // unless the new handler does so.
        this.loadedHandler = loadedHandler;
    }
}
