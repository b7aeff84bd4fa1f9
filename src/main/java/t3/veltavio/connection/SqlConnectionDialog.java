/*
 * Modal dialog for creating or editing a SQL connection. All widgets work on editedConnection, a
 * separate SqlConnection built from the passed one (or a new one), and only saveToConnection
 * writes the changes back into the original. Field editors are registered per ValueBinding, and
 * onFormatChanged uses the format visitor to show only the bindings the chosen SqlFormat uses, set
 * its default port and toggle a license notice. afterCreate loads the working object into the
 * widgets once they exist; okPressed saves, rejects duplicate names in the folder and then closes;
 * Cancel first stops a running connection test.
 */
package t3.veltavio.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseManager2;
import t3.common.certificates.AccountLicense;
import app.eldanex.gui.AppWindow;
import app.model.ShareableResource;
import app.veltavio.DialectTypeVisitor;
import app.veltavio.SqlFormat;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.connman.FolderComboHelper;
import app.utils.Platform2;
import app.utils.ValueBinding;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutTable;
import t3.utils.columns.ColumnModel;
import t3.utils.columns.ItemSet;
import t3.utils.columns.SimpleColumn;
import t3.utils.columns.TableColumnsHost;
import app.utils.connman.Connection2;
import app.utils.connman.SaveLocationCombo;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.server.ServerAddress2;
import app.utils.gui.CheckBoxEditor;
import app.utils.gui.EnumCombo;
import app.utils.gui.FieldEditor;
import app.utils.gui.HostPortField;
import app.utils.gui.LabelLinkComposite;
import app.utils.gui.PasswordField;
import app.utils.gui.TextFieldEditor;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.proxy.ProxyConfigPanel;
import t3.utils.ai.passwords.EncryptedString;
import app.utils.ssh.SshPanel;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

public class SqlConnectionDialog extends BaseDialog2 implements FolderComboHelper {
    private final boolean legacyMode = false;
    /**
     * Each ValueBinding ties a value type, a SqlConnection setter and getter, and a field label
     * together; these static instances are also the keys of propertyControls and the entries of
     * the lists the format visitor returns.
     */
    static final ValueBinding hostProperty = new ValueBinding(ServerAddress2.class, (BiConsumer<SqlConnection, ServerAddress2>) SqlConnection::setServer, (Function<SqlConnection, ServerAddress2>) SqlConnection::getFirstRole, "Host:");
    static final ValueBinding usernameProperty = new ValueBinding(String.class, (BiConsumer<SqlConnection, String>) Connection2::setUsername, (Function<SqlConnection, String>) Connection2::getUsername, "Username:");
    static final ValueBinding passwordProperty = new ValueBinding(EncryptedString.class, (BiConsumer<SqlConnection, EncryptedString>) Connection2::setPasswordRemembered, (Function<SqlConnection, EncryptedString>) Connection2::getPassword, "Password:");
    static final ValueBinding databaseProperty = new ValueBinding(String.class, (BiConsumer<SqlConnection, String>) SqlConnection::setDatabase, (Function<SqlConnection, String>) SqlConnection::resolveDatabase, "Database:");
    static final ValueBinding serviceNameProperty = new ValueBinding(String.class, (BiConsumer<SqlConnection, String>) SqlConnection::setServiceName, (Function<SqlConnection, String>) SqlConnection::getServiceName, "Service Name:");
    /**
     * Writes the same database value as databaseProperty under a different label; saveToConnection
     * saves only the editors the current format lists, so both write on save only if a format
     * lists both.
     */
    static final ValueBinding schemaUserProperty = new ValueBinding(String.class, (BiConsumer<SqlConnection, String>) SqlConnection::setDatabase, (Function<SqlConnection, String>) SqlConnection::resolveDatabase, "Schema/User:");
    static final ValueBinding roleProperty = new ValueBinding(OracleRole.class, (BiConsumer<SqlConnection, OracleRole>) SqlConnection::setRole, (Function<SqlConnection, OracleRole>) SqlConnection::getRole, "Role:");
    static final ValueBinding trustCertificateProperty = new ValueBinding(Boolean.class, (BiConsumer<SqlConnection, Boolean>) SqlConnection::setTrustServerCertificate, (Function<SqlConnection, Boolean>) SqlConnection::isTrustServerCertificate, "Trust server certificate");


    final SqlConnectionManager connectionManager;
    /**
     * Holds every SqlFormat constant in declaration order; the first one is the default format for
     * a new connection.
     */
    private final List sqlFormats = Arrays.asList(SqlFormat.values());
    /**
     * Null when the dialog creates a new connection; otherwise it changes only through
     * saveToConnection(true).
     */
    private final SqlConnection originalConnection;

    /**
     * Working object that all field editors read and write through their suppliers.
     */
    final SqlConnection editedConnection;

    /**
     * Shared with SaveLocationCombo and read by isInputValid; while it is true, saving is blocked.
     */
    private final AtomicBoolean folderError = new AtomicBoolean(false);

    private EnumCombo formatCombo;
    /**
     * Holds one editor per binding, filled by register; onFormatChanged toggles their visibility
     * and saveToConnection saves the visible ones.
     */
    private final Map<ValueBinding, FieldEditor> propertyControls = new HashMap<>();
    private PortFieldUpdater portUpdater;
    private LabelLinkComposite licenseNotice;
    /**
     * Maps a SqlFormat to the list of bindings that format uses.
     */
    private static final DialectTypeVisitor formatVisitor = new RoleListProvider();

    private SshPanel sshTunnelPanel;
    private ProxyConfigPanel optionalPanel = null;

    protected Text nameText;
    protected Combo folderCombo;

    /**
     * Folder entries that getFolders returns to FolderComboHelper; setExtraItems replaces them.
     */
    private List extraItems = new ArrayList();

    /**
     * Row keys of the custom options table: the sorted property names plus one trailing empty row.
     */
    private List propertyNames = new ArrayList();
    private TableColumnsHost driverOptionsTable;
    private SimpleColumn nameColumn;
    SimpleColumn valueColumn;

    private SqlConnectionDialog(Shell s, SqlConnection f, SqlConnectionManager m) {
        super(s);
        setBlockOnOpen(true);
        setShellStyle(65648);
        setSettingsKey("SQLConnectionDialogEditor_");
        // Throws when SqlFormat has no constants, because a new connection needs a default format.
        if (sqlFormats.isEmpty()) {
            throw new IllegalStateException("No SQL drivers found");
        } else {
            this.originalConnection = f;
            // Editors work on this separate object, so Cancel leaves the passed connection
            // untouched.
            this.editedConnection = f != null ? new SqlConnection(f) : new SqlConnection();
            // A connection without a format gets the first constant, so the combo and the visitor
            // always have a value to work with.
            if (editedConnection.getSqlFormat() == null) {
                editedConnection.setSqlFormat((SqlFormat) sqlFormats.get(0));
            }

            if (f == null) {
                this.setTitle("New SQL Connection");
            } else {
                this.setTitle("Edit SQL Connection");
            }
            this.connectionManager = m;
        }
    }

    /**
     * Used for editing: a null connection fails here with NullPointerException instead of silently
     * opening the dialog in create mode.
     */
    public static SqlConnectionDialog create4(Shell s, SqlConnection f, SqlConnectionManager m) {
        return new SqlConnectionDialog(s, Objects.requireNonNull(f), m);
    }

    /**
     * Used for creating: the dialog starts from an empty SqlConnection, and getConnection returns
     * that object.
     */
    public static SqlConnectionDialog create5(Shell s, SqlConnectionManager m) {
        return new SqlConnectionDialog(s, null, m);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        comp.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        comp.setLayout(GridLayoutBuilder.create().marginSize(10, 10).spacing(5, 10).equalWidthColumns(false).build());

        Composite fields = new Composite(comp, 0);
        fields.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        fields.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).columns(2).equalWidthColumns(false).build());
        (new Label(fields, 0)).setText("Name:");
        this.nameText = new Text(fields, 2048);
        nameText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        // The Save button is re-checked on every edit, so a blank name disables it.
        nameText.addModifyListener((e) -> this.updateOkButton());

        (new Label(fields, 0)).setText("Folder:");
        // The combo shares folderError, so it can flag an unusable folder that isInputValid then
        // reports.
        this.folderCombo = (new SaveLocationCombo(fields, folderError)).getCombo();
        folderCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        folderCombo.addListener(13, (e) -> this.updateOkButton());
        TabFolder2 tabs = new TabFolder2(comp, true);
        tabs.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        tabs.addTab("Server", this.createServerPage(tabs));
        tabs.addTab("SSH Tunnel", this.createSshTab(tabs));
        if (!legacyMode) {
            tabs.addTab("Custom Options", this.createCustomOptionsTab(tabs));
        }
        return comp;
    }

    private Composite createServerPage(Composite parent) {
        Composite page = new Composite(parent, 2048);
        page.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        page.setLayout(GridLayoutBuilder.create().columns(2).marginSize(10, 10).spacing(10, 5).margins(0, 0, 0, 0).build());
        (new Label(page, 0)).setText("SQL Server Type");
        this.formatCombo = new EnumCombo(page, this.sqlFormats, null, (Function<SqlFormat, String>) SqlFormat::getDisplayNameWithLicenseRestriction);
        formatCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        // The format is stored before onFormatChanged runs, so visibility updates and later saves
        // both see the new format.
        formatCombo.addChangeListener((Consumer<SqlFormat>) (format) -> {
            editedConnection.setSqlFormat(format);
            onFormatChanged(format);
        });
        (new Label(page, 0)).setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).build());
        // Editors are created for every binding here; onFormatChanged decides later which of them
        // are shown.
        this.createCredentialFields(page);
        Composite noticeHolder = new Composite(page, 0);
        noticeHolder.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 1024).span(2, 0).grab(true, true).build());
        noticeHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 0, 0).marginSize(0, 0).columns(1).build());
        this.licenseNotice = new LabelLinkComposite(noticeHolder, "", GuiIcon.Warning, null, 64);
        // Stays hidden until onFormatChanged finds a license-restricted format.
        licenseNotice.setVisible(false);
        return page;
    }

    private void createCredentialFields(Composite parent) {
        // The host editor's port Text goes to PortFieldUpdater, which fills in each format's
        // default port until the user types a port.
        this.portUpdater = new PortFieldUpdater(((HostPortField) this.register(new HostPortField(parent, hostProperty, () -> {
            return this.editedConnection;
        }))).getPortText());
        // Each supplier returns editedConnection, so editors load from and save to the working
        // object and never touch the original.
        this.register(new TextFieldEditor(parent, usernameProperty, () -> {
            return this.editedConnection;
        }));
        this.register(new TextFieldEditor(parent, schemaUserProperty, () -> {
            return this.editedConnection;
        }));
        this.register(new RoleComboEditor(this, parent, roleProperty, () -> {
            return this.editedConnection;
        }));
        this.register(new PasswordField(parent, passwordProperty, () -> {
            return this.editedConnection;
        }));
        this.register(new TextFieldEditor(parent, databaseProperty, () -> {
            return this.editedConnection;
        }));
        this.register(new TextFieldEditor(parent, serviceNameProperty, () -> {
            return this.editedConnection;
        }));
        this.register(new CheckBoxEditor(parent, trustCertificateProperty, () -> {
            return this.editedConnection;
        }));
    }

    /**
     * Editors are keyed by their binding, so a second editor with the same binding would replace
     * the first; the editor is returned so the call can be chained.
     */
    private FieldEditor register(FieldEditor fe) {
        this.propertyControls.put(fe.getBinding(), fe);
        return fe;
    }

    private Composite createSshTab(Composite parent) {
        this.sshTunnelPanel = new SshPanel(parent);
        return this.sshTunnelPanel;
    }

    private Composite createCustomOptionsTab(Composite parent) {
        Composite page = new Composite(parent, 0);
        page.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        page.setLayout(GridLayoutBuilder.create().columns(1).marginSize(10, 10).spacing(10, 5).margins(0, 0, 0, 0).build());
        (new Label(page, 0)).setText("Custom Driver Options");
        this.driverOptionsTable = TableColumnsHost.create(page, 0, true);
        driverOptionsTable.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
        // Grid lines are shown on every platform except Windows with the dark theme.
        if (!Platform2.isWindows() || !ThemeSettings.instance.isDarkTheme()) {
            driverOptionsTable.setLinesVisible(true);
        }

        driverOptionsTable.setHeaderVisible(true);
        ShortcutTable shortcuts = new ShortcutTable();
        // After confirmation, removes the keys of all rows in the table's current item set and
        // then rebuilds the rows.
        shortcuts.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).onAction(() -> {
            List list = driverOptionsTable.getItemSet().getItems();
            if (MessageDialogs.confirmOkCancel(this.getShell(), "Delete Property?", "Do you really want to delete the selected properties?")) {
                for (String property : (List<String>) list) {
                    this.editedConnection.getCustomProperties().remove(property);
                }

                // A null name selects the trailing empty row, and no column is passed.
                this.refreshProperties((String)null, (ColumnModel)null);
            }

        });
        driverOptionsTable.addListener(new KeyShortcutFilter(this, shortcuts));
        this.nameColumn = new SimpleColumn();
        nameColumn.setText("Property Name");
        nameColumn.setWidth(250);
        nameColumn.setMaskingUnit(new ConnectionNameLabelProvider());
        nameColumn.setEditorProvider(new PropertyNameEditing(this));
        this.valueColumn = new SimpleColumn();
        valueColumn.setText("Property Value");
        valueColumn.setWidth(250);
        valueColumn.setMaskingUnit(new PropertyLabelProvider(this));
        valueColumn.setEditorProvider(new PropertyValueEditing(this));
        // A fresh list is created here; refreshProperties then fills it in place, and setContents
        // receives this same list object.
        this.propertyNames = new ArrayList();
        this.refreshProperties((String)null, nameColumn);
        driverOptionsTable.setContents(this.propertyNames, Arrays.asList(new ColumnModel[]{nameColumn, valueColumn}));
        return page;
    }

    /**
     * Rebuilds propertyNames from the edited connection and selects selectedName in the given
     * column. For example, properties {port=1, app=x} give the rows ["app", "port", ""], and a
     * null selectedName becomes "", which selects the empty row.
     */
    void refreshProperties(String selectedName, ColumnModel column) {
        this.propertyNames.clear();
        Map map = this.editedConnection.getCustomProperties();
        ArrayList keys = new ArrayList(map.keySet());
        Collections.sort(keys);
        this.propertyNames.addAll(keys);
        // trailing empty row for entering a new property
        this.propertyNames.add("");
        driverOptionsTable.hideOverflow();
        driverOptionsTable.setItemSet(new ItemSet(Collections.singletonList(StringUtils.trimToEmpty(selectedName)), column));
    }

    private Composite createOptionalTab(Composite parent) {
        this.optionalPanel = new ProxyConfigPanel(parent);
        return this.optionalPanel;
    }

    /**
     * Runs on every combo change and once from afterCreate; it uses portUpdater and licenseNotice,
     * so it must not run before createServerPage has built them.
     */
    private void onFormatChanged(SqlFormat format) {
        if (format == null) {
            // A null format only logs a warning and leaves visibility, port and notice as they
            // were.
            Logger.warn(new NullPointerException("SqlFormat: should not be null"));
        } else {
            List relevantControls = (List)format.visit(formatVisitor);
            this.propertyControls.forEach((property, editor) -> {
                editor.setVisible(relevantControls.contains(property));
            });
            // The default port is an int turned into text; for example, a default of 5432 sets
            // "5432", unless the user has already edited the port.
            this.portUpdater.setDefaultPort("" + format.getDefaultPort());
            LicenseManager2 man = new LicenseManager2();

            // The notice appears when the format's license-restricted display name contains the
            // restriction marker; the message adds a trial link only when enterprise is
            // registered.
            if (format.getDisplayNameWithLicenseRestriction().contains("Studio 3T")) {
                this.licenseNotice.setVisible(true);
                if (man.isEnterpriseRegistered()) {
                    this.licenseNotice.setText("You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this SQL server type or <a href=\"enable-trial\">re-enable your free trial</a>.");
                } else {
                    this.licenseNotice.setText("You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this SQL server type.");
                }

                // The link texts are the href values set in the notice text above.
                this.licenseNotice.setCallback((Consumer<SelectionEvent>) (e) -> {
                    switch(e.text) {
                        case "enable-trial":
                            // Re-enabling the trial reloads the license; the window, the combo
                            // labels, the notice and the connection tree are refreshed only when
                            // an app window exists. This case then falls through to default and
                            // stops there.
                            man.setEnterpriseEnabled(false);
                            AppInfo.reloadLicense();
                            AppWindow window = AppWindow.getInstance();
                            if (window != null) {
                                window.reloadAppWindow();
                                this.formatCombo.refreshSelection();
                                this.licenseNotice.setVisible(false);
                                this.connectionManager.getDialog().refreshTree();
                            }
                        default:
                            break;
                        case "upgrade-ultimate":
                            // The upgrade URL depends on whether the license holder is an
                            // AccountLicense.
                            Program.launch((AppInfo.getLicenseHolder() instanceof AccountLicense ? DocLinks.licenseUpgradeUrl : DocLinks.ldapKerberosBuy).asString());
                    }

                });
            } else {
                this.licenseNotice.setVisible(false);
            }

            // The whole shell is laid out again because editors and the notice may have changed
            // visibility.
            this.getShell().layout(true, true);
        }
    }

    /**
     * Input is valid when no folder error is flagged and the name is not blank. folderError is
     * recomputed only when a folder is selected; otherwise the flag from SaveLocationCombo or the
     * last check stays. For example, a name of "  " is invalid.
     */
    public boolean isInputValid() {
        ShareableResource folder = this.getSelectedFolder(folderCombo);
        if (folder != null) {
            this.folderError.set(!folder.isWritable());
        }

        return !this.folderError.get() && !StringUtils.isBlank(this.nameText.getText());
    }

    private void updateOkButton() {
        // Button id 0 is the Save button created in createButtonsForButtonBar; listeners may fire
        // before it exists or after it is disposed, so those cases are skipped.
        Button button = this.getButton(0);
        if (!SwtUtils.isWidgetDisposedOrNull(button)) {
            button.setEnabled(this.isInputValid());
        }

    }

    /**
     * Runs once the widgets exist and loads editedConnection into them.
     */
    @Override
    protected void afterCreate() {
        this.nameText.setText(this.editedConnection.getName());
        // Preselects the folder of the connection's parent id, which setUuid may have set.
        this.populate(this.folderCombo, this.connectionManager.findConnectionEntry(this.editedConnection.getParentId()));
        this.formatCombo.select(this.editedConnection.getSqlFormat());
        // activate runs on every editor, including ones the current format will hide.
        this.propertyControls.values().forEach(FieldEditor::activate);
        this.sshTunnelPanel.setSshCredentials(this.editedConnection.getSshCredentials());
        if (this.optionalPanel != null) {
            this.optionalPanel.setParameters(this.editedConnection.getProxyConfig());
        }

        // This explicit call makes visibility, port and notice match the loaded format, whether or
        // not select notified the listeners.
        this.onFormatChanged((SqlFormat)this.formatCombo.getSelectedValue());
    }

    /**
     * Copies widget values into editedConnection, and also into the original when updateOriginal
     * is true and an original exists.
     */
    final void saveToConnection(boolean updateOriginal) {
        this.editedConnection.setName(this.nameText.getText());
        this.editedConnection.setParentId(this.getSelectedId(this.folderCombo));
        // Only editors the selected format lists save their values, so hidden editors do not write
        // into the connection.
        List relevantControls = (List)((SqlFormat)this.formatCombo.getSelectedValue()).visit(formatVisitor);
        this.propertyControls.entrySet().stream().filter((entry) -> {
            return relevantControls.contains(entry.getKey());
        }).map(Map.Entry::getValue).forEach(FieldEditor::saveValue);
        // commit must run before getSshCredentials is read.
        this.sshTunnelPanel.commit();
        this.editedConnection.setSshCredentials(this.sshTunnelPanel.getSshCredentials());
        if (this.optionalPanel != null) {
            this.optionalPanel.validateInput();
            this.editedConnection.applyProxyConfig(this.optionalPanel.getParameters());
        }

        // Both objects are marked before copyFrom2 copies the edits into the original; a new
        // connection keeps its values in editedConnection.
        if (this.originalConnection != null && updateOriginal) {
            this.editedConnection.markCredentialsLocal();
            this.originalConnection.markCredentialsLocal();
            this.originalConnection.copyFrom2(this.editedConnection, false);
        }

    }

    @Override
    protected void okPressed() {
        try {
            // The original is updated before the duplicate check, which reads the result through
            // getConnection.
            this.saveToConnection(true);
            Connection2 connection = this.getConnection();
            // A true result means the name clashes with another in that folder, so the dialog
            // stays open.
            if (SqlConnectionManager.getInstance().checkDuplicateName(connection.getParentId(), connection.getLocalId(), connection.getName(), this.getShell())) {
                return;
            }

            super.okPressed();
        } catch (Exception e) {
            MessageDialogs.showError(this.getShell(), "Save", e);
        }

    }

    @Override
    protected void cancelPressed() {
        // While a connection test runs, Cancel stops the test and re-enables the buttons instead
        // of closing the dialog.
        if (this.connectionManager != null && this.connectionManager.isTestRunning()) {
            this.connectionManager.cancelTest();
            this.setButtonsEnabled(true);
        } else {
            super.cancelPressed();
        }

    }

    void setButtonsEnabled(boolean enabled) {
        // Targets the Test Connection button (id 11) and Cancel; getButton returns null for Test
        // when no manager created it, so nulls are dropped.
        Stream.of(11, IDialogConstants.CANCEL_ID).map(this::getButton).filter(Objects::nonNull).forEach((b) -> {
            b.setEnabled(enabled);
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The Test Connection button and the spacer exist only when a connection manager is
        // present.
        if (this.connectionManager != null) {
            parent.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 16777216).grab(true, false).build());
            this.createButton(parent, 11, "&Test Connection", true).addSelectionListener(new TestConnectionListener(this));
            (new Label(parent, 0)).setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 16777216).grab(true, false).build());
            GridLayout l = (GridLayout)parent.getLayout();
            // JFace createButton adds one column per button, so one more column is needed for the
            // spacer label, which grabs the free space ahead of Save and Cancel.
            l.numColumns++;
            l.makeColumnsEqualWidth = false;
        }

        this.createButton(parent, 0, "&Save", true).setToolTipText("CTRL + Enter or Cmd + Enter");
        this.createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
    }

    public SqlConnection getConnection() {
        // When editing, this returns the original, which holds the edits after
        // saveToConnection(true); when creating, it returns the working object.
        return this.originalConnection != null ? this.originalConnection : this.editedConnection;
    }

    public void setUuid(UUID uuid) {
        // Sets the parent folder id; afterCreate uses it to preselect the folder, so it has to be
        // called before the dialog opens.
        this.editedConnection.setParentId(uuid);
    }

    public void setExtraItems(List list) {
        // Replaces the contents of the existing list rather than the list object.
        this.extraItems.clear();
        this.extraItems.addAll(list);
    }

    @Override
    public List getFolders() {
        // Supplies FolderComboHelper with the entries set through setExtraItems.
        return this.extraItems;
    }
}
