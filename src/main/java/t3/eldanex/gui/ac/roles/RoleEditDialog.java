/*
 * Edits a cloned privilege: a resource (any resource, cluster, or database plus collection) on the
 * first tab and a set of granted actions on the second. setConnection and setPrivilege must run
 * before the dialog opens, because afterCreate fills the database combo from the connection and
 * then updateResourceSelection reads the privilege to set the radios, the combos and both action
 * tables. Actions move between two backing lists, selectableActions and grantedActions, while each
 * table shows its own filtered list, which filterActions rebuilds from the matching filter box.
 * okPressed writes the chosen resource back into the copy, which getPrivilege then returns.
 */
package t3.eldanex.gui.ac.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import app.utils.CollectionProvider;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.docsview.FocusableTableViewer;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import app.utils.search.IndexCache;
import app.utils.search.TokenIndex;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.PrivilegeAction;
import t3.utils.role.Privilege;
import t3.utils.role.ResourceTarget;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

/**
 * User interface for defining a privilege in a role (resource + actions).
 *
 */
public class RoleEditDialog extends BaseDialog2 {
    /**
     * Supplies the full list of actions the connection offers; loadAvailableActions subtracts the
     * granted ones from it.
     */
    RoleUserManager actionCatalog;
    Connection3 connection;
    protected TabFolder2 tabFolder;
    protected Composite resourceTab;
    protected Composite actionsTab;
    protected Privilege privilege;

    Button anyResourceButton;
    Button databaseResourceButton;
    Button clusterResourceButton;

    Composite databaseGroup;
    Combo collectionCombo;
    Combo databaseCombo;

    // Actions tab
    TableViewer availableViewer;
    TableViewer assignedViewer;
    /**
     * Catalog actions not currently granted; this is the source list for the available table's
     * filter. It is null until loadAvailableActions runs.
     */
    List selectableActions;
    /**
     * Set by setPrivilege to the cloned privilege's action list; this is the source list for the
     * assigned table's filter.
     */
    List grantedActions; // Moved to/from selectableActions
    /**
     * The filter box over the available table; it is read by filterActions whenever
     * selectableActions is refiltered.
     */
    private FilterTextBox availableFilter;
    private FilterTextBox assignedFilter;
    /**
     * These two lists are the viewers' inputs. filterActions clears and refills them in place and
     * never replaces them, so a plain viewer refresh shows the new contents.
     */
    final List availableFiltered = new ArrayList();
    final List assignedFiltered = new ArrayList();

    /**
     * The dialog is modal and resizable, and open() blocks until it closes.
     */
    protected RoleEditDialog(Shell shell, RoleUserManager catalog) {
        super(shell);
        actionCatalog = catalog;
        setBlockOnOpen(true);
        setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
    }

    public void setConnection(Connection3 con) {
        connection = con;
    }

    /**
     * Works on a clone, so the caller's privilege stays unchanged until it takes the edited copy
     * from getPrivilege.
     */
    public void setPrivilege(Privilege p) {
        try {
            privilege = (Privilege) p.clone();
        } catch (CloneNotSupportedException e) {
        }
        grantedActions = privilege.getActions();
    }

    /**
     * Precondition: the privilege is set and the widgets exist. For a database resource the
     * collections are loaded before the collection text is set, so the combo holds that database's
     * names.
     */
    private void updateResourceSelection() {
        // Update the resource selection
        if (privilege.getResource().isAnyResource()) {
            anyResourceButton.setSelection(true);
        } else if (privilege.getResource().isCluster()) {
            clusterResourceButton.setSelection(true);
        } else {
            databaseResourceButton.setSelection(true);
            String dbName = privilege.getResource().getDatabase();
            String collName = privilege.getResource().getCollection();
            databaseCombo.setText(dbName);
            loadCollections(dbName);
            collectionCombo.setText(collName);
        }
        // The database and collection combos can be used only while the database radio is
        // selected.
        setEnabledRecursive(databaseGroup, databaseResourceButton.getSelection());

        // Also update the actions
        assignedFiltered.addAll(grantedActions);
        assignedViewer.setInput(assignedFiltered);
        assignedViewer.refresh(true);
        // Runs after grantedActions is known, because loadAvailableActions removes the granted
        // actions from the catalog list.
        loadAvailableActions();
    }

    /**
     * Checks the radios in order, and any state that is neither anyResource nor cluster falls
     * through to a database resource built from the combo texts, which may be empty strings.
     */
    private void saveResourceSelection() {
        if (anyResourceButton.getSelection()) {
            privilege.setResource(ResourceTarget.newAnyResource());
        } else if (clusterResourceButton.getSelection()) {
            privilege.setResource(ResourceTarget.newCluster());
        } else {
            privilege.setResource(ResourceTarget.of(databaseCombo.getText(), collectionCombo.getText()));
        }
    }

    public Privilege getPrivilege() {
        return privilege;
    }

    /**
     * The blank first entry lets the database combo be cleared. The combo is filled before
     * updateResourceSelection sets its text from the privilege.
     */
    @Override
    protected void afterCreate() {
        databaseCombo.removeAll();
        databaseCombo.add("");
        for (String dbName : (List<String>) connection.getDatabaseNames()) {
            databaseCombo.add(dbName);
        }
        updateResourceSelection();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Holds both tabs and keeps a minimum size of 500 by 400.
        Composite topParent = (Composite) super.createDialogArea(parent);
        topParent.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .minimumSize(500, 400)
                .build());
        topParent.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .margins(10, 10, 10, 10)
                .columns(2)
                .build());

        tabFolder = new TabFolder2(topParent, true);
        tabFolder.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());

        resourceTab = createResourceTab(tabFolder);
        tabFolder.addTab("Resource", resourceTab);

        actionsTab = createActionsTab(tabFolder);
        tabFolder.addTab("Actions", actionsTab);

        // The tab selection listener is added only on macOS.
        if (Platform2.isMac()) {
            tabFolder.addSelectionListener(new FocusTableListener(this));
        }

        topParent.pack(true);
        return topParent;
    }

    /**
     * Database radio with an indented group (25-pixel left margin) for the database and collection
     * combos, then the cluster and anyResource radios, each with a help toolbar beside it. One
     * PrivilegeRadioListener serves all three radios.
     */
    private Composite createResourceTab(Composite parent) {
        Composite parentControl = new Composite(parent, SWT.NONE);
        parentControl.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .margins(10, 10, 10, 10)
                .columns(2)
                .build());

        databaseResourceButton = new Button(parentControl, SWT.RADIO);
        databaseResourceButton.setLayoutData(LayoutDataBuilder.createDefault()
                .span(2, 1)
                .build());
        databaseResourceButton.setText("Resource: Database/Collection");

        databaseGroup = new Composite(parentControl, SWT.NONE);
        databaseGroup.setLayoutData(LayoutDataBuilder.createDefault()
                .span(2, 1)
                .grab(true, false)
                .build());
        databaseGroup.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .margins(25, 0, 0, 0)
                .build());

        Label labelDatabase = new Label(databaseGroup, SWT.NONE);
        labelDatabase.setText("Database:");
        labelDatabase.setLayoutData(LayoutDataBuilder.createDefault()
                .span(2, 1)
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        databaseCombo = (Combo) WidgetFactory2.comboFactory.createWidget(databaseGroup);
        databaseCombo.setLayoutData(LayoutDataBuilder.createDefault()
                .span(2, 1)
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        databaseCombo.addSelectionListener(new SelectItemListener(this));

        Label collectionLabel = new Label(databaseGroup, SWT.NONE);
        collectionLabel.setText("Collection:");

        collectionCombo = (Combo) WidgetFactory2.comboFactory.createWidget(databaseGroup);
        collectionCombo.setLayoutData(LayoutDataBuilder.createDefault()
                .span(2, 1)
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        Composite clusterGroup = new Composite(parentControl, SWT.NONE);
        clusterGroup.setLayoutData(LayoutDataBuilder.createDefault()
                .span(2, 1)
                .build());
        clusterGroup.setLayout(FormLayouts.createGridLayout(2));

        clusterResourceButton = new Button(clusterGroup, SWT.RADIO);
        clusterResourceButton.setText("Resource: Cluster");
        SwtUtils.createToolBar(clusterGroup,
                "Use the \"Cluster\" resource for actions that affect the state "
                        + "of the system Rather than act on specific set of databases or"
                        + " collections. Examples of such actions are shutdown, replSetReconfig,"
                        + " and addShard.", 400);

        Composite anyResourceGroup = new Composite(parentControl, SWT.NONE);
        anyResourceGroup.setLayoutData(LayoutDataBuilder.createDefault()
                .span(2, 1)
                .build());
        anyResourceGroup.setLayout(FormLayouts.createGridLayout(2));

        anyResourceButton = new Button(anyResourceGroup, SWT.RADIO);
        anyResourceButton.setText("Resource: Any Resource (anyResource)");
        SwtUtils.createToolBar(anyResourceGroup,
                "The internal resource \"anyResource\" gives access to "
                        + "every resource in the system and is intended for internal use. "
                        + "Do not use this resource, other than in exceptional circumstances.", 400);

        // One shared listener instance handles all three radios.
        PrivilegeRadioListener commonRadioListener = new PrivilegeRadioListener(this);
        databaseResourceButton.addSelectionListener(commonRadioListener);
        clusterResourceButton.addSelectionListener(commonRadioListener);
        anyResourceButton.addSelectionListener(commonRadioListener);

        return parentControl;
    } // createResourceTab

    /**
     * Fills the collection combo with the collection names of the given database.
     *
     * @param dbname - the name of the database to load the collections from
     */
    final void loadCollections(String dbname) {
        collectionCombo.removeAll();
        // The lambda passed as a Consumer<Throwable> reads the collection names again and refills
        // the combo later on the display thread.
        List colls = connection.getCollectionsOrLoad(dbname, true, (Consumer<Throwable>) e -> {
            List collOnly = connection.getCollectionNames(dbname, true);
            if (null != collOnly) {
                SwtUtils.asyncExecOnDisplay(() -> {
                    // The deferred update can run after the dialog has closed, so the combo is
                    // skipped once disposed. It replaces all items, with a leading blank entry.
                    if (!collectionCombo.isDisposed()) {
                        List switcherooItems = new ArrayList();
                        switcherooItems.add("");
                        switcherooItems.addAll(collOnly);
                        collectionCombo.setItems((String[]) switcherooItems.toArray(new String[0]));
                    }
                });
            }
        }, true);

        // A null result leaves the combo empty, apart from whatever the deferred callback adds
        // later.
        if (null != colls) {
            collectionCombo.add("");
            for (String coll : (List<String>) colls) {
                collectionCombo.add(coll);
            }
        }
    } // loadCollections

    /**
     * Three-column grid: labels, then the filter boxes with an empty middle cell, then the
     * available table, the button pane and the assigned table, then a separator and a details box
     * that span all three columns.
     */
    private Composite createActionsTab(Composite parent) {
        Composite actionsContainer = new Composite(parent, SWT.NONE);
        actionsContainer.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .margins(10, 10, 10, 10)
                .columns(3)
                .build());

        Label aaLabel = new Label(actionsContainer, SWT.NONE);
        aaLabel.setText("Available Actions:");
        // An empty cell keeps the assigned label in the third column.
        Label spaceLabel = new Label(actionsContainer, SWT.NONE);
        Label raLabel = new Label(actionsContainer, SWT.NONE);
        raLabel.setText("Assigned Actions:");

        availableFilter = new CommitOnTraverseField(this, actionsContainer, "Click here to filter available actions", SWT.SEARCH);
        availableFilter.setToolTipText("Filter available actions by name.");
        ShortcutTable availableShortcuts = new ShortcutTable();
        // Find inside the filter box moves focus to the table. The table's own Find binding
        // (decoyShortcuts) moves focus back, so Find switches between the two.
        availableShortcuts.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND)
                .action(() -> availableViewer.getTable()
                        .setFocus());
        ShortcutListeners.attachKeyListeners(availableFilter, availableShortcuts);
        availableFilter.setLayoutData(LayoutDataBuilder.createDefault()
                .grab(true, false)
                .build());
        // Every change to the text refilters the available actions immediately.
        availableFilter.addChangeListener((FilterChangeListener) () -> {
            refreshFilter(availableFilter, selectableActions, availableFiltered);
        });
        // A shell-level Escape first clears a non-empty available filter and focuses its table.
        // Setting doit to false cancels the traverse, so that Escape does not also close the
        // dialog; with an empty filter, Escape works as usual.
        getShell().addTraverseListener(e -> {
            if (e.character == SWT.ESC && !SwtUtils.isWidgetDisposedOrNull(availableFilter)
                    && availableFilter.getValue()
                            .isPresent()) {
                availableFilter.clearValue();
                refreshFilter(availableFilter, selectableActions, availableFiltered);
                availableViewer.getTable()
                        .setFocus();
                e.doit = false;
            }
        });
        // Attached to the available table below, not to the filter box.
        ShortcutTable decoyShortcuts = new ShortcutTable();
        decoyShortcuts.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND)
                .handler(() -> {
                    if (!SwtUtils.isWidgetDisposedOrNull(availableFilter)) {
                        availableFilter.setFocus();
                    }
                });
        // Fills the middle column of the filter row.
        Label emptyLabel = new Label(actionsContainer, SWT.NONE);

        // This box also clears itself on Escape through its own onEscape, which applies the same
        // steps as the shell listener below.
        assignedFilter = new AssignedFilterText(this, actionsContainer, "Click here to filter assigned actions", SWT.SEARCH);
        assignedFilter.setToolTipText("Filter assigned actions by name.");
        ShortcutTable assignedShortcuts = new ShortcutTable();
        assignedShortcuts.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND)
                .action(() -> assignedViewer.getTable()
                        .setFocus());
        ShortcutListeners.attachKeyListeners(assignedFilter, assignedShortcuts);
        assignedFilter.setLayoutData(LayoutDataBuilder.createDefault()
                .grab(true, false)
                .build());
        assignedFilter.addChangeListener((FilterChangeListener) () -> {
            refreshFilter(assignedFilter, grantedActions, assignedFiltered);
        });
        // The same Escape handling as for the available filter, applied to the assigned filter and
        // table.
        getShell().addTraverseListener(e -> {
            if (e.character == SWT.ESC && !SwtUtils.isWidgetDisposedOrNull(assignedFilter)
                    && assignedFilter.getValue()
                            .isPresent()) {
                assignedFilter.clearValue();
                refreshFilter(assignedFilter, grantedActions, assignedFiltered);
                assignedViewer.getTable()
                        .setFocus();
                e.doit = false;
            }
        });
        ShortcutTable afShortcuts = new ShortcutTable();
        afShortcuts.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND)
                .handler(() -> {
                    if (!SwtUtils.isWidgetDisposedOrNull(assignedFilter)) {
                        assignedFilter.setFocus();
                    }
                });

        // Opening (double-clicking) an available row calls unassignSelected, which moves the
        // selected actions into grantedActions.
        availableViewer = createActionTable(actionsContainer);
        ShortcutListeners.attachKeyListeners(availableViewer.getTable(), decoyShortcuts);
        availableViewer.addOpenListener(new UnassignOpenListener(this));

        Composite buttonPane = new Composite(actionsContainer, SWT.NONE);
        buttonPane.setLayoutData(LayoutDataBuilder.createDefault()
                .grab(false, true)
                .alignment(SWT.CENTER, SWT.CENTER)
                .build());
        buttonPane.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .columns(1)
                .build());

        Button addButton = new Button(buttonPane, SWT.PUSH);
        addButton.setLayoutData(LayoutDataBuilder.createDefault()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        addButton.setText(">");
        addButton.addSelectionListener(new ShowDetailsListener(this));
        Button removeButton = new Button(buttonPane, SWT.PUSH);
        removeButton.setLayoutData(LayoutDataBuilder.createDefault()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        // On Windows the label is padded with spaces.
        removeButton.setText(Platform2.isWindows() ? "   <   " : "<");
        removeButton.addSelectionListener(new DialogCloseListener(this));

        assignedViewer = createActionTable(actionsContainer);
        ShortcutListeners.attachKeyListeners(assignedViewer.getTable(), afShortcuts);
        // Opening an assigned row calls assignSelected, which moves the selected actions back to
        // selectableActions.
        assignedViewer.addOpenListener(new AssignOpenListener(this));

        SwtUtils.createSeparator(actionsContainer, new Point(3, 1));

        // Read-only, wrapping box whose height is four times the line height, passed through
        // unscaleY.
        Text details = new Text(actionsContainer, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        details.setLayoutData(LayoutDataBuilder.createDefault()
                .span(3, 1)
                .size(0, 4 * SwtUtils.unscaleY(details.getLineHeight()))
                .build());

        // Both tables report selection changes to the same ActionDescriptionListener, which holds
        // the details box.
        ActionDescriptionListener cursorContext = new ActionDescriptionListener(this, details);
        availableViewer.addSelectionChangedListener(cursorContext);
        assignedViewer.addSelectionChangedListener(cursorContext);

        return actionsContainer;
    } // createActionsTab

    /**
     * Moves the assigned table's selected actions to selectableActions. The contains check skips
     * any action that is already there, so it is never added twice. Example: with assigned [find,
     * insert] and insert selected, selectableActions gains insert and both grantedActions and
     * assignedFiltered lose it.
     */
    final void assignSelected() {
        IStructuredSelection aSel = (IStructuredSelection) assignedViewer.getSelection();
        if (aSel.isEmpty()) {
            return;
        }
        for (PrivilegeAction action : (List<PrivilegeAction>) aSel.toList()) {
            if (!selectableActions.contains(action)) {
                selectableActions.add(action);
                grantedActions.remove(action);
                assignedFiltered.remove(action);
            }
        }
        // Rebuilds the available view with the current filter text, so a moved action shows up
        // there only if it matches.
        filterActions(availableFilter, selectableActions, availableFiltered);
        assignedViewer.refresh(false);
        availableViewer.refresh(true);
    }

    /**
     * The mirror of assignSelected: it moves the available table's selected actions into
     * grantedActions and removes them from selectableActions and availableFiltered.
     */
    final void unassignSelected() {
        IStructuredSelection uaSel = (IStructuredSelection) availableViewer.getSelection();
        if (uaSel.isEmpty()) {
            return;
        }
        for (PrivilegeAction action : (List<PrivilegeAction>) uaSel.toList()) {
            if (!grantedActions.contains(action)) {
                grantedActions.add(action);
                selectableActions.remove(action);
                availableFiltered.remove(action);
            }
        }
        // The assigned view is refiltered, so an action that does not match the current assigned
        // filter is granted but hidden.
        filterActions(assignedFilter, grantedActions, assignedFiltered);
        assignedViewer.refresh(true);
        availableViewer.refresh(false);
    }

    /**
     * One-column table whose column takes the full width through weight 1. Rows are sorted with a
     * plain ViewerComparator, which orders them by label text, and the List input is read through
     * ArrayContentProvider.
     */
    protected TableViewer createActionTable(Composite parent) {
        Composite tableContainer = new Composite(parent, SWT.NONE);
        tableContainer.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        Table table = (Table) WidgetFactory2.tableFactory.createWidget(tableContainer);

        TableColumn actionColumn = new TableColumn(table, SWT.NONE);
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableColumnLayout.setColumnData(actionColumn, new ColumnWeightData(1));
        tableContainer.setLayout(tableColumnLayout);
        FocusableTableViewer actionViewer = new FocusableTableViewer(table);
        new TableViewerColumn(actionViewer, actionColumn);
        actionViewer.setLabelProvider(new ActionLabelProvider(this));
        actionViewer.setComparator(new ViewerComparator());
        actionViewer.setContentProvider(new ArrayContentProvider());
        return actionViewer;
    }

    /**
     * removeAll compares by equals. Example: catalog [find, insert, remove] with granted [insert]
     * leaves selectableActions [find, remove], all of which are shown because the filter starts
     * empty.
     */
    private void loadAvailableActions() {
        List actions = actionCatalog.getAvailableActions(connection);
        actions.removeAll(grantedActions);
        selectableActions = actions;
        availableFiltered.addAll(selectableActions);
        availableViewer.setInput(availableFiltered);
        availableViewer.refresh(true);
    }

    /**
     * The resource is saved before super.okPressed, so getPrivilege returns the updated resource
     * once the dialog has closed.
     */
    @Override
    protected void okPressed() {
        saveResourceSelection();
        super.okPressed();
    }

    /**
     * Rebuilds filtered from items and returns its size. Null or empty items clear the list and
     * return 0, and an absent or empty filter copies every item. Otherwise the lowercased text is
     * split on whitespace into a set of distinct tokens, which is searched in a token index built
     * over the items.
     */
    @SuppressWarnings("unchecked")
    private int filterActions(FilterTextBox box, @SuppressWarnings("rawtypes") List items, @SuppressWarnings("rawtypes") List filtered) {
        filtered.clear();
        if (null == items || items.isEmpty()) {
            return 0;
        } else if (box.getValue()
                .isEmpty()) {
            filtered.addAll(items);
            return filtered.size();
        }
        String filter = (box.getValue()
                .get())
                .toLowerCase();
        // A filter value that is present but empty also shows every item.
        if (filter.isEmpty()) {
            filtered.addAll(items);
        } else {
            List<CollectionProvider> cps = items.stream()
                    .map(CollectionProvider.class::cast)
                    .toList();
            if (cps.size() != items.size()) {
                // WTF? Should never happen
                filtered.addAll(items);
                return filtered.size();
            }
            @SuppressWarnings("resource")
            IndexCache<CollectionProvider, TokenIndex> cache = new IndexCache(5, () -> new TokenIndex(true));
            TokenIndex index = cache.get(cps.toArray(new CollectionProvider[0]));
            // Example: "Find  insert find" becomes {find, insert}; the filter drops the empty
            // strings that a leading space would produce when split.
            Set<String> tokens = Stream.of(filter.split("\\s+"))
                    .filter(thisToken -> !thisToken.isEmpty())
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());
            filtered.addAll(index.search(tokens));
        }
        return filtered.size();
    }

    /**
     * Refilters one side only, then refreshes both viewers. The filter change listeners and
     * AssignedFilterText's Escape handler call this.
     */
    final void refreshFilter(FilterTextBox source, @SuppressWarnings("rawtypes") List cache, @SuppressWarnings("rawtypes") List target) {
        filterActions(source, cache, target);
        availableViewer.refresh();
        assignedViewer.refresh();
    }
}
