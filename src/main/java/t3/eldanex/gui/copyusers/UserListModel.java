package t3.eldanex.gui.copyusers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.RoleEntry;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Dialog in which roles defined in a database can be chosen.
 */
public class UserListModel extends BaseDialog2 {

    /**
     * Function to fetch all the roles in a database.
     */
    protected RoleUserManager roleReader;

    /**
     * Available connections over which roles can be found.
     */
    protected Connection3 connectionManager;

    /**
     * The initially selected database.
     */
    protected String initialDatabase;

    /**
     * Mapping of database names to roles stored in it.
     */
    protected HashMap roleCache = new HashMap();

    /**
     * Roles the user entered or chose in this window.
     */
    protected List chosenRoles = new ArrayList();

    /**
     * Label associated with this.roleNameText.
     */
    protected Label roleNameLabel;

    /**
     * User input form field for a new role name to add.
     */
    protected Text roleNameText;

    /**
     * Label associated with this.roleTable.
     */
    protected Label chooseLabel;

    /**
     * The database to read roles from.
     */
    Combo databaseCombo;

    /**
     * Allows users to select multiple roles from existing ones.
     */
    Table roleTable;

    /**
     * Created in createDialogArea; loadRoles and showCachedRoles need it to exist first.
     */
    private TableViewer roleViewer;

    /**
     * Read only in createButtonsForButtonBar, so setOkLabel must be called before the buttons are
     * created.
     */
    protected String okLabel = "Add";

    /**
     * Use this dialog to select multiple roles from different databases.
     *
     * @param shell           The dialog parent
     * @param roleReader      Function to read roles
     * @param connectionManager   The connection manager that can connect to all databases
     * @param initialDatabase The initial database that is shown
     */
    public UserListModel(Shell shell, RoleUserManager roleReader, Connection3 connectionManager, String initialDatabase) {
        super(shell);
        this.roleReader = roleReader;
        this.connectionManager = connectionManager;
        this.initialDatabase = initialDatabase;
        setTitle("Choose Role(s)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        // Width is fixed at 450. Height is two thirds of the unscaled shell height, e.g. 900 gives
        // 600. Multiplying before dividing matters, since 2 / 3 alone is 0 in integer arithmetic.
        area.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true)
                .size(450, SwtUtils.unscaleY(getShell().getSize().y) * 2 / 3).build());

        // choose a database to read roles from
        Label label = new Label(area, SWT.NONE);
        label.setText("Select database where roles are defined:");

        databaseCombo = (Combo) WidgetFactory2.comboFactory.createWidget(area);
        databaseCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        // preset the initial database
        databaseCombo.setText(initialDatabase);

        // Counts only the items actually added. Because external names are skipped, the loop
        // position would point at the wrong combo entry.
        int counter = 0;
        for (String db: (List<String>) connectionManager.getDatabaseNames()) {
            // Names accepted by DatabaseNode.isExternalName are never offered.
            if (DatabaseNode.isExternalName(db))
                continue;

            databaseCombo.add(db);
            if (db.equals(initialDatabase))
                databaseCombo.select(counter);
            counter++;
        }

        // select the first available database
        if (databaseCombo.getSelectionIndex() == -1 && databaseCombo.getItemCount() > 0)
            databaseCombo.select(0);

        databaseCombo.addSelectionListener(new DatabaseComboListener(this));

        // if the user wishes to create a new role, he can enter it here
        roleNameLabel = new Label(area, SWT.NONE);
        roleNameLabel.setText("Enter role name:");

        // One shortcut table serves both the name field and the role table, so the matched key
        // confirms from either.
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.newBuilder(ShortcutBinder.plainKeyMatcher()).action(this::okPressed);

        roleNameText = (Text) WidgetFactory2.textFactory.createWidget(area);
        roleNameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        roleNameText.addKeyListener(ShortcutListeners.keyListener(shortcuts));

        // otherwise select it from the list
        chooseLabel = new Label(area, SWT.NONE);
        chooseLabel.setText("Or choose role(s):");

        Composite tablePanel = new Composite(area, SWT.NONE);
        tablePanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        roleTable = (Table) WidgetFactory2.tableFactory.createWidget(tablePanel);
        roleTable.addKeyListener(ShortcutListeners.keyListener(shortcuts));
        // A double click on the table confirms as well.
        roleTable.addMouseListener(new OkOnDoubleClickListener(this));
        TableColumn column = new TableColumn(roleTable, SWT.NONE);

        TableColumnLayout layout = new TableColumnLayout();
        // The single column takes the full table width.
        layout.setColumnData(column, new ColumnWeightData(1));
        tablePanel.setLayout(layout);

        roleViewer = new TableViewer(roleTable);
        new TableViewerColumn(roleViewer, column);
        roleViewer.setLabelProvider(new UserLabelProvider(this));
        // The default ViewerComparator sorts roles by their label text.
        roleViewer.setComparator(new ViewerComparator());
        roleViewer.setContentProvider(new ArrayContentProvider());

        // populate role list
        loadSelectedDatabase();
        return area;
    }

    /**
     * Does nothing when no item is selected, e.g. when the combo is empty. Uses the selected item,
     * not the combo text, so typed text that matches no entry loads nothing.
     */
    final void loadSelectedDatabase() {
        int index = databaseCombo.getSelectionIndex();
        if (index < 0) return;
        String schemaTabName = databaseCombo.getItem(index);
        loadRoles(schemaTabName);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    /**
     * A typed name and the selected rows can both be added in one confirmation. The typed name
     * gets the combo text as its database, and that text may be typed rather than picked.
     * Duplicates are not filtered out.
     */
    @Override
    protected void okPressed() {
        if (!roleNameText.getText().isEmpty())
            chosenRoles.add(new RoleEntry(roleNameText.getText(), databaseCombo.getText()));

        TableItem[] items = roleTable.getSelection();
        if (items != null) {
            for (TableItem item : items) {
                // Only rows whose data is a RoleEntry are taken.
                if (item.getData() instanceof RoleEntry)
                    chosenRoles.add((RoleEntry) item.getData());
            }
        }
        super.okPressed();
    }

    @Override
    protected void afterCreate() {
        // Focus goes to the name field so a name can be typed straight away.
        loadRoles(initialDatabase);
        roleNameText.setFocus();
    }

    /**
     * Puts the cached list in the viewer. The input is null if the database has no cache entry.
     */
    protected void showCachedRoles(String database) {
        roleViewer.setInput(roleCache.get(database));
    }

    /**
     * Returns the live list, so later confirmations show up in it.
     */
    public List getChosenRoles() {
        return chosenRoles;
    }

    /**
     * Asynchronously load roles from the given database.
     *
     * @param database The database to read roles from
     */
    public void loadRoles(String database) {
        // A cached database is shown at once without another fetch.
        if (roleCache.containsKey(database)) {
            showCachedRoles(database);
            return;
        }

        // Clears the table while fetching, so the roles of the previously shown database never
        // stay visible under the new one.
        roleViewer.setInput(new ArrayList<>());
        roleReader.fetchRolesAsync(connectionManager, database, true, false,
                new RoleListCacheCallback(this, database),
                (Consumer<Throwable>) e -> {
                    // The error may arrive after the dialog has closed; then no message is shown.
                    if (roleTable.isDisposed()) return;
                    MessageDialogs.showError(getShell(), "Database Roles", "Could not read roles from database " + database, e);
                });
    }

    /**
     * Takes effect only if called before the button bar is created.
     */
    public void setOkLabel(String okLabel) {
        this.okLabel = okLabel;
    }
}
