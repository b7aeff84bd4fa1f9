/*
 * Dialog for adding a user or editing an existing one, with name and password fields, a roles
 * table and a JSON custom-data editor. The constructor fixes the mode. Before opening, callers
 * supply the user (when editing) and the connection and database, because building the widgets
 * reads them. OK copies the fields into the shared Role, parses the custom data and starts an
 * asynchronous create or rename through the user manager; okPressed itself never closes the
 * dialog, and closeAsSaved does that. Show Code runs the same preparation but displays the
 * generated script instead of sending it.
 */
package t3.eldanex.gui.copyusers;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import t3.utils.datefilter.JsonDocViewerDialog;
import t3.utils.datefilter.ParseException2;
import app.utils.docsview.FocusableTableViewer;
import app.utils.document.DocumentField2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.features.PolicyReader;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

public class PasswordEditor extends BaseDialog2 {

    /**
     * Shown when editing a user outside the "$external" database, because afterCreate always
     * blanks the password field and the stored password is never loaded back into it.
     */
    private final String passwordSetHint = "The password is set, but not shown. Use the field above to set a new password.";
    /**
     * Default hint set while the credentials area is built; afterCreate keeps it only in create
     * mode.
     */
    private final String passwordRequiredHint = "Use the field above to set the password. The password must be set.";

    /** No echo character. */
    private final char noEchoChar = 0;

    /** Platform-specific */
    final char echoChar;

    /**
     * Supplies the JSON rendering and parsing of the user, the script text for Show Code, and the
     * asynchronous create and rename operations.
     */
    protected final RoleUserManager userManager;

    /**
     * Fixed by the constructor. It selects the title, the OK label, the password hint, which
     * script is generated, and whether okPressed creates or renames.
     */
    protected boolean creating;

    /**
     * Set together with database by setConnectionAndDatabase. Both must be set before the dialog
     * area is built, since createPrivilegesPanel and afterCreate read them.
     */
    protected Connection3 connection;

    protected String database;

    /**
     * In create mode this is a fresh Role made by the constructor; in edit mode it is null until
     * setUser. okPressed, showGeneratedCode, removeRoles and grantRoles all change this object in
     * place, and its privilege list is the roles viewer's input.
     */
    protected Role user;

    protected DatabaseInfoBar privilegesPanel;

    protected Text passwordField;

    /**
     * Its text depends on the database and the mode and is chosen in afterCreate.
     */
    Label passwordHint;

    /**
     * Holds the custom data as JSON text; parseCustomData turns it into a DocumentField2.
     */
    private ContentAssistHelper customDataEditor;

    protected Text nameField;

    protected Table rolesTable;

    protected TableViewer rolesViewer;

    /**
     * Disabled while an asynchronous create or rename is pending, so OK cannot start a second
     * request; each failure callback enables it again.
     */
    private Button okButton;

    private Button showCodeButton;

    private TabFolder2 tabs;

    /**
     * Kept so that a JSON parse error can bring this page to the front.
     */
    private Composite customDataTab;

    /**
     * Name the user had when setUser was called. updateUser compares it with the edited name to
     * detect a rename, and the rename calls receive it to find the existing user.
     */
    private String originalName;

    /**
     * Creates a new instance.
     */
    public PasswordEditor(Shell parentShell, boolean creating, RoleUserManager userManager) {
        super(parentShell);
        this.userManager = userManager;
        this.creating = creating;
        // In edit mode no Role exists yet. setUser must supply one before the dialog opens,
        // because createRolesTab and afterCreate dereference it.
        if (creating) {
            this.user = new Role();
            setTitle("Add User");
        }
        // Bullet circle on Mac and Windows, asterisk elsewhere
        if (Platform2.isMac() || Platform2.isWindows()) {
            this.echoChar = '\u25CF';
        } else {
            this.echoChar = '*';
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Children are stacked in a single column: info bar, separator, credentials, then the
        // tabs, which take the remaining space. The area is at least 600 by 400.
        composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true)
                .minimumSize(600, 400).build());
        composite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10)
                .marginSize(10, 10).build());

        createPrivilegesPanel(composite);

        SwtUtils.createSeparator(composite);

        createCredentialsArea(composite);

        tabs = new TabFolder2(composite, true);
        tabs.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        tabs.addTab("Roles", createRolesTab(tabs));
        customDataTab = createCustomDataTab(tabs);
        tabs.addTab("Custom Data", customDataTab);

        // Runs last because it fills nameField, passwordField, passwordHint and customDataEditor,
        // all created above, and replaces the placeholder JSON set in createCustomDataTab.
        afterCreate();

        return composite;
    }

    protected void createCredentialsArea(Composite parent) {
        Composite credentialsComposite = new Composite(parent, SWT.NONE);
        credentialsComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false)
                .build());
        // Each row has three cells: label, input, extra. Row one holds Name, its field and an
        // empty filler; row two holds Password, its field and the reveal toolbar; row three puts
        // the hint under the password field, with empty labels on both sides.
        credentialsComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).margins(0, 0, 0, 0).build());

        new Label(credentialsComposite, SWT.NONE).setText("Name:");
        nameField = (Text) WidgetFactory2.textFactory.createWidget(credentialsComposite);
        nameField.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false)
                .build());
        new Label(credentialsComposite, SWT.NONE);

        new Label(credentialsComposite, SWT.NONE).setText("Password:");
        passwordField = (Text) WidgetFactory2.passwordTextFactory.createWidget(credentialsComposite);
        passwordField.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).span(1, 1)
                .grab(true, false).build());
        ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(credentialsComposite);
        toolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false)
                .build());
        ToolItem revealButton = new ToolItem(toolbar, SWT.PUSH);
        revealButton.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        revealButton.addSelectionListener(new TogglePasswordEchoListener(this, revealButton));
        // Greyed out when the policy forbids showing passwords, so the reveal button then cannot
        // be clicked.
        revealButton.setEnabled(!PolicyReader.isPasswordDisplayDisabled());
        new Label(credentialsComposite, SWT.NONE);
        passwordHint = new Label(credentialsComposite, SWT.NONE);
        passwordHint.setText(passwordRequiredHint);
        passwordHint.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false)
                .build());
        new Label(credentialsComposite, SWT.NONE);
    }

    protected void createPrivilegesPanel(Composite parent) {
        // Built with whatever connection and database hold at this moment; afterCreate applies
        // both to the panel again.
        this.privilegesPanel = DatabaseInfoBar.create(parent, connection, this.database, null, NodeKind.COLLECTION,
                Optional.empty());
    }

    protected Composite createCustomDataTab(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 5).marginSize(
                10, 10).margins(0, 0, 0, 0).build());

        Label labelTitle = new Label(composite, SWT.NONE);
        labelTitle.setText("Custom Data");

        Composite formPanel= new Composite(composite, SWT.NONE);
        formPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        formPanel.setLayout(FormLayouts.createGridLayout(1));
        customDataEditor = new ContentAssistHelper(formPanel, Platform2.isMac() ? 0 : SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
        customDataEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Placeholder only; afterCreate replaces it with the user's JSON.
        customDataEditor.setText("{\n}");

        Button validateButton = new Button(composite, SWT.PUSH);
        validateButton.setText("Validate JSON");
        validateButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false)
                .build());
        validateButton.addSelectionListener(new ForwardingSelectionListener(this));

        return composite;
    }

    protected Composite createRolesTab(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        composite.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(10, 5).marginSize(10, 10)
                .margins(0, 0, 0, 0).build());

        Composite tableComposite = new Composite(composite, SWT.NONE);
        tableComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        rolesTable = (Table) WidgetFactory2.tableFactory.createWidget(tableComposite);
        TableColumn nameColumn = new TableColumn(rolesTable, SWT.NONE);
        nameColumn.setText("Role");
        TableColumn databaseColumn = new TableColumn(rolesTable, SWT.NONE);
        databaseColumn.setText("Database");
        TableColumnLayout columnLayout = new TableColumnLayout();
        // Both columns get weight 5, so they split the table width equally, for example 250 and
        // 250 pixels of a 500-pixel table.
        columnLayout.setColumnData(nameColumn, new ColumnWeightData(5));
        columnLayout.setColumnData(databaseColumn, new ColumnWeightData(5));
        tableComposite.setLayout(columnLayout);
        this.rolesViewer = new FocusableTableViewer(rolesTable);
        TableViewerColumn labelViewerColumn = new TableViewerColumn(rolesViewer, nameColumn);
        TableViewerColumn descriptionViewerColumn = new TableViewerColumn(rolesViewer, databaseColumn);
        labelViewerColumn.setLabelProvider(new NamedLabelProvider(this));
        descriptionViewerColumn.setLabelProvider(new RoleDescriptionLabelProvider(this));
        this.rolesViewer.setContentProvider(new ArrayContentProvider());
        // The viewer shows the user's own privilege list. After removeRoles or grantRoles change
        // that list, a refresh is enough to update the table.
        rolesViewer.setInput(user.getPrivileges());
        ShortcutTable shortcutTable = new ShortcutTable();
        // The remove-item shortcut on the table calls removeRoles, which acts on the table's
        // current selection.
        shortcutTable.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).withAction(this::removeRoles);
        ShortcutListeners.attachKeyListeners(rolesTable, shortcutTable);
        Menu revokeMenu = new Menu(rolesTable);
        rolesTable.setMenu(revokeMenu);
        // RevokeMenu receives this context menu's show and hide events.
        revokeMenu.addMenuListener(new RevokeMenu(this, revokeMenu));

        Composite buttonPanel = new Composite(composite, SWT.NONE);
        buttonPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, true).build());
        buttonPanel.setLayout(GridLayoutBuilder.create().columns(1).spacing(5, 2).margins(0, 0, 0, 0).marginSize(0, 0)
                .build());

        Button addButton = new Button(buttonPanel, SWT.PUSH);
        addButton.setText("Grant Roles...");
        addButton.setAlignment(SWT.CENTER);
        addButton.addSelectionListener(new EditItemListener(this));

        Button removeButton = new Button(buttonPanel, SWT.PUSH);
        removeButton.setText("Revoke Roles");
        removeButton.setAlignment(SWT.CENTER);
        removeButton.addSelectionListener(new RevokeRolesListener(this));

        return composite;
    }

    @Override
    protected void afterCreate() {
        privilegesPanel.setConnectionDefault(connection);
        privilegesPanel.setDatabaseText(database);
        privilegesPanel.layout(true, true);
        nameField.setText(user.getName());
        // The stored password is never put in the field; it starts empty in both modes. okPressed
        // therefore sends whatever was typed, which may be an empty string.
        passwordField.setText("");
        // Users in the "$external" database get no hint at all. Otherwise the create mode asks for
        // a password, and the edit mode explains why the field is blank.
        if ("$external".equals(database)) {
            this.passwordHint.setText("");
        } else if (creating) {
            this.passwordHint.setText(passwordRequiredHint);
        } else {
            this.passwordHint.setText(passwordSetHint);
        }
        // Replaces the placeholder with the JSON that userManager builds from the current user.
        customDataEditor.setText(userManager.buildUserJson(user));
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        buttonBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return buttonBar;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Show Code uses DETAILS_ID and is followed by a spacer, so it sits apart from OK and
        // Cancel; OK is the default button.
        this.showCodeButton = createButton(parent, IDialogConstants.DETAILS_ID, "Show Code", false);
        addSpacer(parent);
        this.okButton = createButton(parent, IDialogConstants.OK_ID, creating ? "Add User" : "Update User", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        this.showCodeButton.addSelectionListener(new ConfirmListener(this));
    }

    /**
     * Sets the connection and database of the user.
     */
    public void setConnectionAndDatabase(Connection3 connection, String db) {
        this.connection = connection;
        this.database = db;
        // Only in create mode does the new Role take the database name; a Role given to setUser
        // keeps its own database.
        if (creating) {
            this.user.setDatabase(db);
        }
    }

    /**
     * Returns the user being added or edited.
     */
    public Role getUser() {
        return user;
    }


    /** Sets the user to be edited. */
    public void setUser(Role user1) {
        this.user = user1;
        // Also records the current name in originalName, which updateUser compares against and the
        // rename calls receive.
        setTitle("Edit User " + user1.getName());
        this.originalName = user1.getName();
    }

    @Override
    protected void okPressed() {
        // The field values are copied into the Role before parsing, so they stay applied even when
        // the custom data turns out to be invalid.
        user.setName(nameField.getText());
        user.setPassword(passwordField.getText());
        DocumentField2 customData = parseCustomData(false);
        // Null means invalid JSON. parseCustomData has already reported it and switched to the
        // custom data page, so the dialog simply stays open.
        if (customData == null) {
            return;
        }
        user.setDocument(customData);

        // super.okPressed is not called on this path; the dialog closes only through closeAsSaved.
        if (creating) {
            addUser();
        } else {
            updateUser();
        }
    }

    protected void showGeneratedCode() {
        // Runs the same preparation as okPressed, so the script reflects the fields as currently
        // typed. The Role is updated even though nothing is sent.
        user.setName(nameField.getText());
        user.setPassword(passwordField.getText());
        DocumentField2 customData = parseCustomData(false);
        if (customData == null) {
            return;
        }
        user.setDocument(customData);

        String cmd;
        if (creating) {
            cmd = userManager.buildCreateUserScript(database, user);
        } else {
            // In edit mode the script always comes from the rename path with originalName, whether
            // or not the name changed.
            cmd = userManager.buildRenameUserScript(database, user, originalName);
        }

        JsonDocViewerDialog newDlg = new JsonDocViewerDialog(getShell());
        newDlg.setDialogTitle(creating ? "User creation code" : "User update code");
        newDlg.setJsonText(cmd);
        newDlg.open();
    }

    /**
     * Parses the JSON code in the custom data page and generates an error (and selection) if needed.
     *
     * @return A valid DocumentField2 or null if there was an error. If there was not an error, and validate is false,
     * then the user gets no feedback.
     * @param validate if true, user gets feedback on valid JSON (only)
     */
    protected DocumentField2 parseCustomData(boolean validate) {
        DocumentField2 customData = null;
        try {
            // With validate false a successful parse shows nothing; okPressed and
            // showGeneratedCode both call it that way.
            customData = userManager.parseJson(customDataEditor.getText());
            if (validate) {
                MessageDialogs.showInformation(getShell(), "JSON Validation", "JSON OK");
            }
        } catch (ParseException2 e) {
            MessageDialogs.showInformation(getShell(), "JSON Validation", "Custom data contains invalid JSON:\n\n" + e.getMessage()
                    + " at line " + e.getLine() + ", col " + e.getColumn());

            tabs.selectControl(customDataTab);
            // A zero-length selection at the error offset places the caret where parsing failed,
            // without selecting any text.
            customDataEditor.selectRange(e.getOffset(), e.getOffset());
        }

        return customData;
    }

    /**
     * Closes the dialog with OK once the user has been written to the server.
     */
    final void closeAsSaved() {
        // Calls the base okPressed directly, because this class's okPressed starts a save instead
        // of closing the dialog.
        super.okPressed();
    }

    protected void removeRoles() {
        TableItem[] selectedItems = this.rolesTable.getSelection();
        // With nothing selected, the method returns without refreshing.
        if ((selectedItems == null) || (selectedItems.length == 0)) {
            return;
        }

        for (TableItem item : selectedItems) {
            // Only rows backed by a RoleEntry are removed; rows holding other data are skipped.
            if (item.getData() instanceof RoleEntry) {
                user.removePrivilege((RoleEntry) item.getData());
            }
        }

        // Refreshing with label updates redraws both columns after the privilege list has shrunk.
        rolesViewer.refresh(true, true);
    }

    protected void grantRoles() {
        UserListModel addDlg = new UserListModel(getShell(), userManager, connection, database);
        addDlg.setOkLabel("Grant");
        // Cancelling the picker leaves the user's roles unchanged.
        if (addDlg.open() != Window.OK) {
            return;
        }
        // Each chosen role is added to the Role in order, and the table is refreshed once after
        // the loop.
        for (RoleEntry newRole : (List<RoleEntry>) addDlg.getChosenRoles()) {
            user.addPrivilege(newRole);
        }
        rolesViewer.refresh(true, true);
    }

    protected void addUser() {
        okButton.setEnabled(false);
        final Display display = getShell().getDisplay();
        // Callbacks go to an executor that posts each one through display.asyncExec, so success
        // and failure handling run on the UI thread.
        userManager.createUserAsync(connection, database, user, new RefreshOnFinishFunction(this),
                (Consumer<Throwable>) throwable -> {
                    // The dialog may have closed while the request was running; a disposed table
                    // means there is nothing left to report into.
                    if (rolesTable.isDisposed()) {
                        return;
                    }
                    MessageDialogs.showError(getShell(), "Add User", "Failed to add user \"" + user.getName() + "\"",
                            throwable);
                    okButton.setEnabled(true);
                }, runnable -> display.asyncExec(runnable));
    }

    protected void updateUser() {
        // A changed name must be confirmed first, because, as the prompt explains, the old user is
        // dropped and inserted again. Cancelling returns before OK is disabled, so the dialog
        // stays editable. An unchanged name skips the prompt.
        if (!originalName.equals(user.getName()) && !MessageDialogs.confirmOkCancel(getShell(), "Update User",
                "MongoDB doesn't directly support changing the name of an existing user.\n\n" +
                        "Do you want to drop the original user and re-insert it under the new name?")) {
            return;
        }
        okButton.setEnabled(false);
        final Display display = getShell().getDisplay();
        // originalName lets the manager find the existing user. The failure path mirrors addUser.
        userManager.renameUserAsync(connection, database, user, originalName, new ReloadCallback(this),
                (Consumer<Throwable>) throwable -> {
                    if (rolesTable.isDisposed()) {
                        return;
                    }
                    MessageDialogs.showError(getShell(), "Update User", "Failed to update user \"" + user.getName() + "\"",
                            throwable);
                    okButton.setEnabled(true);
                }, runnable -> display.asyncExec(runnable));
    }
}
