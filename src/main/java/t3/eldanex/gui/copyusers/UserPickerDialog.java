/*
 * Lets the user pick users from one database of a connection, either by typing a name or by
 * selecting rows in a table. The database combo lists the connection's database names, and
 * loadUsers fills the table from a per-database cache or, on a miss, from an asynchronous fetch
 * whose callbacks are posted to the UI thread. okPressed gathers the typed name and the selected
 * rows into selectedUsers, which callers read through getSelectedUsers after the dialog closes. A
 * key shortcut in the text field or table, or a double click on the table, triggers okPressed.
 */
package t3.eldanex.gui.copyusers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.Role;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class UserPickerDialog extends BaseDialog2 {
    protected RoleUserManager userService;
    protected Connection3 connection;
    private String initialDatabase;
    /**
     * Raw map from database name to its user list; loadUsers treats a present key as already
     * loaded and never fetches that database again.
     */
    Map usersByDatabase = new HashMap();
    private List selectedUsers = new ArrayList();
    private Text userNameText;
    Combo databaseCombo;
    Table userTable;
    private TableViewer userViewer;

    public UserPickerDialog(Shell shell, RoleUserManager userService, Connection3 connection, String initialDatabase) {
        super(shell);
        this.userService = userService;
        this.connection = connection;
        this.initialDatabase = initialDatabase;
        setTitle("Choose User(s)");
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Width hint 450 and height two thirds of the shell's current height, unscaled through
        // SwtUtils.unscaleY; for example an unscaled height of 900 gives a hint of 600.
        composite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).hint(450, SwtUtils.unscaleY(getShell().getSize().y) * 2 / 3).build());

        Label label = new Label(composite, SWT.NONE);
        label.setText("Select database where users are defined");

        databaseCombo = (Combo) WidgetFactory2.comboFactory.createWidget(composite);
        databaseCombo.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
        // The initial name is set as text first, so it shows even when the connection does not
        // list it; the loop then selects the matching entry, e.g. names [a, b, c] with initial "b"
        // selects index 1, and with duplicate names the last match wins.
        databaseCombo.setText(initialDatabase);
        int index = 0;
        for( String name : (List<String>) connection.getDatabaseNames() ) {
            databaseCombo.add(name);
            if( name.equals(initialDatabase) ) databaseCombo.select(index);
            index++;
        }
        databaseCombo.addSelectionListener(new DatabaseListSelectionListener(this));

        label = new Label(composite, SWT.NONE);
        label.setText("Enter user name:");
        ShortcutTable st = new ShortcutTable();
        // One shortcut table serves both the text field and the table, so the same key binding
        // runs okPressed from either.
        st.bind(ShortcutBinder.plainKeyMatcher()).perform(this::okPressed);

        userNameText = (Text) WidgetFactory2.textFactory.createWidget(composite);
        userNameText.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
        userNameText.addKeyListener(ShortcutListeners.keyListener(st));

        label = new Label(composite, SWT.NONE);
        label.setText("Or choose user(s):");

        Composite tableComposite = new Composite(composite, SWT.NONE);
        tableComposite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
        userTable = (Table) WidgetFactory2.tableFactory.createWidget(tableComposite);
        userTable.addKeyListener(ShortcutListeners.keyListener(st));
        userTable.addMouseListener(new DoubleClickOkListener(this));
        TableColumn column = new TableColumn(userTable, SWT.NONE);
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableLayout.setColumnData(column, new ColumnWeightData(1));
        // TableColumnLayout lays out the columns of the table that is the only child of
        // tableComposite; weight 1 on the single column makes it take the full width.
        tableComposite.setLayout(tableLayout);
        userViewer = new TableViewer(userTable);
        new TableViewerColumn(userViewer, column);
        userViewer.setLabelProvider(new NamedItemLabelProvider(this));
        // The default ViewerComparator sorts rows by their label text.
        userViewer.setComparator(new ViewerComparator());
        userViewer.setContentProvider(new ArrayContentProvider());

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Add", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    protected void okPressed() {
        if( !userNameText.getText().isEmpty() ) {
            // Only an empty string is skipped, so a whitespace-only name is still added; its
            // database is the combo's current text, which may be typed rather than chosen.
            selectedUsers.add(new Role(userNameText.getText(), databaseCombo.getText()));
        }
        // Table rows are added after the typed name, so a user both typed and selected ends up in
        // the list twice.
        TableItem[] items = userTable.getSelection();
        if( items != null ) {
            for( TableItem item : items ) {
                if( item.getData() instanceof Role ) selectedUsers.add((Role) item.getData());
            }
        }
        super.okPressed();
    }

    @Override
    protected void afterCreate() {
        // Loading waits until the dialog's shell exists, because loadUsers reads the shell's
        // display.
        loadUsers(initialDatabase);
        userNameText.setFocus();
    }

    protected void showUsers(String database) {
        userViewer.setInput(usersByDatabase.get(database));
    }

    public List getSelectedUsers() {
        return selectedUsers;
    }

    public void loadUsers(String database) {
        // A cache hit shows the stored list at once without a fetch.
        if( usersByDatabase.containsKey(database) ) {
            showUsers(database);
            return;
        }

        // On a miss the table is cleared first so rows from the previous database do not stay
        // visible during the fetch; a second call for the same database before the first finishes
        // starts another fetch, since the key is not yet present.
        userViewer.setInput(new ArrayList());
        // The display is captured now, on the calling thread, so the executor below can post
        // callbacks to the UI thread with asyncExec.
        Display display = getShell().getDisplay();
        userService.fetchUsersAsync(connection, database, new CacheLoadCallback(this, database),
                (Consumer<Throwable>) e -> {
                    // The error is dropped when the table is already disposed, for example after
                    // the dialog closed while the fetch ran.
                    if( userTable.isDisposed() ) return;
                    MessageDialogs.showError(this.getShell(), "Database Users", "Could not read users from database ", e);
                },
                runnable -> display.asyncExec(runnable));
    }
}
