/*
 * Edits one database connection in a modal dialog whose tabs cover servers, authentication, SSL,
 * SSH, proxy, shell, tools, advanced options and collection history. Data moves in four steps:
 * loadConnection copies a Connection4 into private fields, populateFields pushes those fields into
 * the widgets, readInputs validates the widgets and writes back into the fields, and
 * buildConnection assembles a fresh Connection4 from the fields alone. Importing a URI runs folder
 * resolution, loadConnection and populateFields again, and any folders it has to create are
 * collected for the caller in newFolders. Because create() builds the widgets and populates them
 * at once, a connection must be loaded through openConnection or openFromUri before create() or
 * open() runs, otherwise populateFields and createHistoryTab dereference null fields.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.mongodb.WriteConcern;

import inet.ipaddr.HostName;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.Platform2;
import app.utils.DocLinks;
import app.utils.connman.connections.ConnectionStore;
import app.utils.gui.EnumCombo;
import app.utils.gui.FilterTextBox;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.ColorUtil;
import app.utils.settings.AppProperties;
import app.utils.ssh.SshProfilePanel;
import app.utils.ssh.SshSettings;
import app.utils.ssh.SshPanel;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.model.Resource2;
import app.model.ShareableResource;
import app.collection.history.ui.CollectionHistoryHelper;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.credentials.manager.SshCredentials;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.ColorMenus;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.accessibility.AccessibilityUtil;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.tool.ToolVersion;
import t3.utils.tool.ToolLocator;
import t3.utils.shell2.ToolDescriptor;
import t3.utils.shell2.ShellVersion;
import t3.utils.features.PolicyReader;
import t3.utils.proxy.ConnectionProxy;
import t3.utils.proxy.DefaultConnectionProxy;
import t3.utils.proxy.CustomConnectionProxy;
import t3.utils.proxy.DirectConnectionProxy;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.version.AuthSettings;
import t3.utils.connman.shell.ShellSettingsPanel;
import t3.utils.connman.mongotools.MongoToolsContainer;

/**
 * Combines the JFace dialog lifecycle from BaseDialog2 with the folder combo support of
 * FolderComboHelper; getSelectedId, getSelectedFolder and populate are called here but declared in
 * those supertypes, and getFolders hands them the folder list kept in this class.
 */
public class ConnectionDialog extends BaseDialog2 implements FolderComboHelper {
	private final String registeredFrom = "connectionDialog";

	/**
	 * Used to look up the folder entry when the combo is populated, to parse imported URIs, and by
	 * cancelPressed to tell whether a background task is running and to reset connections.
	 */
	protected final ConnectionResolver connectionManager;
	/**
	 * When not null or empty, createDialogArea schedules an import of this URI once the widgets
	 * exist.
	 */
	protected final String initialUri;

	private final char emptyChar = '\0';

	private final char passwordEchoChar = (Platform2.isMac() || Platform2.isWindows() ? '\u25CF' : '*');

	private final boolean coloringEnabled = PolicyReader.isPasswordDisplayDisabled();

	/**
	 * These three lists are final because each read preference tags viewer keeps the very list
	 * object as its input; loadConnection therefore clears and refills them instead of assigning
	 * new lists, and readInputs hands the same live objects on to buildConnection.
	 */
	private final List<TagSet> replicaSetTags = new ArrayList<>();
	private final List<TagSet> shardedTags = new ArrayList<>();
	private final List<TagSet> dnsTags = new ArrayList<>();

	/**
	 * Shared with SaveLocationCombo; canSave rewrites it on every call from the writability of the
	 * selected folder.
	 */
	private final AtomicBoolean readOnlyFolder = new AtomicBoolean(false);
	/**
	 * Checked in okPressed: only when this Optional holds a value is the SSH credential name
	 * copied into sshKeyName.
	 */
	final Optional<?> sshKeyProvider2 = SshCredentials.getInstance();

	/**
	 * Backs the folder combo through getFolders; setFolders replaces its content in place and
	 * resolveFolder may append the folders it creates for an imported path.
	 */
	private final List<ShareableResource> folders = new ArrayList<>();

	/**
	 * Folder records created by resolveFolder for path segments that had no existing folder;
	 * callers fetch them with getNewFolders to store them along with the connection.
	 */
	private final List<Connection4> newFolders = new ArrayList<>();

	/**
	 * Its "currentSelection" data entry holds the deployment type whose panels are on top, which
	 * lets onTypeChanged ignore repeated selections of the same type.
	 */
	EnumCombo connectionTypeCombo;

	// Composites used as stackable panel
	Composite typeStack;
	Composite standalonePanel;
	Composite replicaSetPanel;
	Composite shardedPanel;
	Composite dnsPanel;
	Composite readPrefStack;
	Composite replicaReadPrefPanel;
	Composite shardedReadPrefPanel;
	Composite dnsReadPrefPanel;
	Composite emptyReadPrefPanel;

	/**
	 * View model for the authentication panel, rebuilt from the loaded connection in
	 * loadConnection; the panel receives it through a supplier because the panel is created before
	 * any connection is loaded into it.
	 */
	ConnectionContext connectionContext;

	AuthenticationPanel authPanel;

	// Tabs
	private TabFolder2 tabs;
	private Composite serverTab; // not used
	private Composite intelliShellTab;
	private Composite mongoToolsTab;
	private Composite authTab; // not used
	private Composite sslTab; // not used
	private Composite sshTab; // not used
	private Composite proxyTab;
	private Composite advancedTab;
	private Composite unusedTab; // not used

	private Text nameText;
	private Combo folderCombo;

	private Button saveButton;
	/**
	 * Starts as black and is replaced by setColor, both when a connection is loaded and when the
	 * user picks a color; buildConnection stores it in the connection's color settings.
	 */
	private Color color = ColorUtil.rgb(0, 0, 0);

	/**
	 * Set only by the color menu callback, so isColorChanged reports a user choice and not the
	 * color restored from a loaded connection.
	 */
	private boolean colorChanged = false;

	private ToolBar colorToolBar;
	private String name;
	ListViewer membersViewer;

	private Button addMemberButton;
	private Button removeMemberButton;
	private Button discoverButton;
	private Button editMemberButton;
	private Button retryWritesButton;
	private Button loadBalancedButton;

	// Bindable widgets and properties:
	private FilterTextBox dnsSeedServerText;
	private Text replicaSetNameText;
	private Text dnsReplicaSetNameText;
	private Text srvServiceNameText;
	private EnumCombo replicaReadPrefCombo;
	private EnumCombo shardedReadPrefCombo;
	private EnumCombo dnsReadPrefCombo;
	private Button readOnlyLockButton;

	private Text standaloneServerText;
	private Text standalonePortText;

	private ListViewer hostsViewer;
	private Button addHostButton;
	private Button removeHostButton;
	private Button editHostButton;
	/**
	 * Not read from a widget: readInputs derives it from the deployment type, SRV for a DNS
	 * seedlist and STANDARD for every other type.
	 */
	private ConnectionStringFormat srvMode;
	private DeploymentType connectionType;

	private ServerAddress2 standaloneServer;

	/**
	 * members and hosts are the inputs of the two server viewers; loadConnection assigns new list
	 * objects, so populateFields and initializeContent call setInput again to point the viewers at
	 * them.
	 */
	private List<ServerAddress2> members = new ArrayList<>();
	private List<ServerAddress2> hosts = new ArrayList<>(); // sharded hosts

	/**
	 * Values of the server tab kept between readInputs and buildConnection; the tags lists start
	 * empty and are bound to the live tag lists by readInputs.
	 */
	private String dnsSeedServer = "";
	private String replicaSetName = "";
	private String dnsReplicaSetName = "";
	private String srvServiceName = "";
	private ReadPreferenceMode replicaReadPref = ReadPreferenceMode.DEFAULT;
	private List<TagSet> replicaReadPrefTags = Collections.emptyList();
	private ReadPreferenceMode shardedReadPref = ReadPreferenceMode.DEFAULT;
	private List<TagSet> shardedReadPrefTags = Collections.emptyList();
	private ReadPreferenceMode dnsReadPref = ReadPreferenceMode.DEFAULT;
	private List<TagSet> dnsReadPrefTags = Collections.emptyList();
	private boolean readOnlyLock = false;

	/**
	 * Parent folder of the connection; loadConnection takes it from the connection, which
	 * resolveFolder may just have updated, and readInputs replaces it with the id selected in the
	 * folder combo.
	 */
	private UUID folderId;

	// Bindable objects:

	UUID connectionId;

	SshPanel sshTunnel;
	/**
	 * Written in okPressed from the selected SSH credential, or an empty string when none is
	 * selected, and read by callers after the dialog closes.
	 */
	String sshKeyName;

	private SshSettings sshSettings;
	CertificateDialog sslPanel; // used in SSL- and Auth tabs

	/**
	 * Built from the loaded connection and handed to the SSL panel by populateFields.
	 */
	private AuthSettings authSettings;

	private Text maxIdleTimeText;
	private Text maxPoolSizeText;
	private Text serverSelectionTimeoutText;
	private Text socketTimeoutText;
	private Text connectTimeoutText;
	private Text appNameText;

	// Attributes to save on close
	private int maxIdleTime;
	private int maxPoolSize;
	private int serverSelectionTimeout;
	private int socketTimeout;
	private int connectTimeout;
	private String appName;
	private boolean retryWrites = false;
	private boolean loadBalanced = false;

	private Button globalPageSizeButton;
	private Button customPageSizeButton;
	Text pageSizeText;

	/**
	 * When pageSize is -1, populateFields shows the application's initial page size instead;
	 * readInputs parses pageSize only when the custom radio is selected and otherwise keeps the
	 * previous value.
	 */
	private boolean globalPageSize;
	private int pageSize;
	private Button testConnectionButton;

	private Button appDefaultProxyButton;
	private Button customProxyButton;
	private Combo proxyProtocolCombo;
	private Text proxyHostText;
	private Text proxyPortText;
	private Button directProxyButton;
	private Label proxyWarningLabel;
	private Label proxyNoteLabel;
	Color proxyNoteColor;

	// Attributes to save on close
	private ConnectionProxy proxySettings;
	/**
	 * Optional raw Supplier checked in okPressed after validation; its result is cast to Boolean,
	 * and false keeps the dialog open. When null the step is skipped.
	 */
	private Supplier confirmGate = null;

	/** if selected, the global IntelliShell settings are used, local ones are not used. */
	Button useGlobalProxyButton;
	/**
	 * Mirrors the "Use global settings" check box on the IntelliShell tab; while true the shell
	 * panel is disabled and buildConnection stores it as the global shell settings flag.
	 */
	private boolean useGlobalProxy;
	ShellSettingsPanel shellPanel;

	/**
	 * proxyAuth holds the shell version and proxyCredentials the shell chosen in the shell panel;
	 * both travel from the loaded connection to the panel and back unchanged.
	 */
	private ShellVersion proxyAuth;
	private ToolDescriptor proxyCredentials;

	/**
	 * These four hold the shell panel's mongorc flag, mongorc path, auto execute value and the
	 * inverse of its query assist flag, in that order.
	 */
	private boolean sslEnabled;
	private String sslCertificate;
	private Boolean sslValidation;
	private boolean sslHostCheck;

	/**
	 * if true, the global settings are used, local options are not used.
	 */
	Button useGlobalToolsButton;
	private boolean useGlobalTools;
	MongoToolsContainer toolsPanel;

	/**
	 * Tool version, dump tool locator and restore tool locator of the MongoDB Tools tab, loaded
	 * from and written to the connection.
	 */
	private ToolVersion toolsOptionsA;
	private ToolLocator toolsOptionsB;
	private ToolLocator toolsOptionsC;

	/**
	 * Loaded from the connection and set to null by readInputs, so a connection built after a
	 * successful read carries no last used time.
	 */
	private Instant lastUsed;

	/**
	 * Quick connect shortcut of the connection, passed through from load to build without any
	 * widget.
	 */
	private ShortcutAction2 readPrefOptions;

	/**
	 * Collection history setting; loadConnection builds a fresh instance,
	 * refreshFolderDependentControls may replace it, and the history radio buttons and check boxes
	 * read and change it.
	 */
	EnablementSetting historyOptions;
	private String notes;

	/**
	 * These Optionals stay empty when the history tab is not created, which makes every ifPresent
	 * call on them a no-op and lets isHistoryValid accept the dialog.
	 */
	private Optional<Button> defaultHistoryButton = Optional.empty();
	private Optional<Button> enabledHistoryButton = Optional.empty();

	private Optional<Button> disabledHistoryButton = Optional.empty();
	/**
	 * Set through setConnectionId; when not null, refreshFolderDependentControls asks whether
	 * history is enabled for this particular connection instead of only whether history is
	 * available.
	 */
	private UUID connectionUuid;

	private Composite historyTab;
	Button recordDeleteButton;
	Button recordUpdateButton;
	Composite historyOptionsPanel;

	/**
	 * Default used until a connection is loaded; readInputs rebuilds it from the W combo, the
	 * wtimeout field and the journal combo.
	 */
	private WriteConcern writeConcern = WriteConcern.ACKNOWLEDGED;

	private Combo writeConcernCombo;
	private Combo journalCombo;
	private Text serverSelectionTimeoutText2;
	/**
	 * Insertion-ordered map from the W combo's preset labels to driver write concerns; readInputs
	 * falls back to parsing the text when it matches no key.
	 */
	private Map<String, WriteConcern> writeConcernMap;

	public ConnectionDialog(Shell shell, ConnectionResolver connectionManager) {
		// Delegates with a null URI, so no automatic import is scheduled.
		this(shell, connectionManager, null);
	}

	public ConnectionDialog(Shell shell, ConnectionResolver connectionManager, String initialUri) {
		super(shell);
		// With block on open set, open() returns only after the dialog closes, so callers can read
		// buildConnection and getNewFolders right after it.
		setBlockOnOpen(true);
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);

		this.connectionManager = connectionManager;
		this.initialUri = initialUri;
	}

	/**
	 * Sets the id of the connection being edited.
	 */
	public void setConnectionId(UUID connectionUuid) {
		this.connectionUuid = connectionUuid;
	}

	/**
	 * Logs the incoming connection and applies it with its group path; it must run before the
	 * dialog is created so that populateFields finds the fields set.
	 */
	protected void openFromUri(Connection4 imported, ConnectionGroupPath groupPath) throws IllegalArgumentException {
		Logger.debug("ConnectionDialog opens: " + imported.toDetailedString());
		this.applyImported(imported, groupPath);
	}

	public String getSshKeyName() {
		return sshKeyName;
	}

	public void setSshKeyName(String sshKeyName) {
		this.sshKeyName = sshKeyName;
	}

	/**
	 * Secrets are overwritten so that the Java runtime doesn't keep their values
	 * after they are (ideally ) disposed.
	 */
	public void clearSecrets() {
		// Overwrites the password and passphrase arrays with spaces; cancelPressed calls it before
		// closing, and it assumes both panels have been created.
		Arrays.fill(authPanel.getPassword(), ' ');
		Arrays.fill(sslPanel.getPassphrase(), ' ');
	}

	// --- Build connection method
	public Connection4 buildConnection() {

		Connection4 c = new Connection4();
		c.setParentId(folderId);

		c.setName(name);
		// from the ConnectionType panel
		c.setConnectionStringFormat(this.srvMode);
		c.setClusterType(this.connectionType);

		// Only the tag list of the selected deployment type is stored; a standalone connection
		// gets no read preference tags at all.
		switch (connectionType) {
			case REPLICA_SET:
				c.setReadPreferenceTags(replicaReadPrefTags);
				break;
			case SHARDED_CLUSTER:
				c.setReadPreferenceTags(shardedReadPrefTags);
				break;
			case DNS_SEEDLIST:
				c.setReadPreferenceTags(dnsReadPrefTags);
				break;
			default:
				break;
		}

		c.setStandaloneServer(standaloneServer);
		c.setMembers(members);
		c.setHosts(hosts);
		c.setDnsSeedServer(dnsSeedServer);
		c.setReplicaSetName(replicaSetName);
		c.setDnsReplicaSetName(dnsReplicaSetName);
		c.setSrvServiceName(srvServiceName);
		c.setReplicaReadPreference(replicaReadPref);
		c.setShardedReadPreference(shardedReadPref);
		c.setDnsReadPreference(dnsReadPref);
		c.setReadOnlyLock(readOnlyLock);
		c.setRetryWrites(retryWrites);
		c.setLoadBalanced(loadBalanced);

		// update user with auth strategy
		this.authPanel.applyTo(c);

		// update ssh
		c.setSshSettings(sshSettings);

		c.setSslEnabled(sslPanel.isSslEnabled());
		c.setCertPreference(sslPanel.getSslMode());
		c.setClientCertPath(sslPanel.getCertificatePath());
		c.setAllowInvalidHostnames(sslPanel.isInvalidHostnameAllowed());
		c.setSSLClientKeyFile(sslPanel.getKeyPath());
		c.setRootCACertPath(sslPanel.getCaPath());

		// True when any of the four secret sources holds something; for example an empty database
		// password with an SSH password set still gives true, so both password setters receive
		// true and the connection is marked to save passwords.
		boolean reCrypt = (this.authPanel.getPassword().length > 0) || (sshSettings.getPassword().hasPassword())
				|| (sshSettings.getPassphrase().hasPassword()) || (sslPanel.getPassphrase().length > 0);

		c.setPasswordFromChars(authPanel.getPassword(), reCrypt, false); // from the authentication panel
		c.setPasswordChars(sslPanel.getPassphrase(), reCrypt, false); // from the SSL panel
		c.setSavePassword(reCrypt);

		c.setLastUsed(lastUsed);
		c.setProxy(proxySettings);
		c.setUseGlobalShellSettings(this.useGlobalProxy);
		// The shell-related fields are copied as they were read from the shell panel, with the
		// query assist value already inverted.
		c.setShell(this.proxyCredentials);
		c.setShellVersion(proxyAuth);
		c.setMongorcEnabled(sslEnabled);
		c.setMongorcPath(sslCertificate);
		c.setAutoExecute(sslValidation);
		c.setDisableQueryAssist(sslHostCheck);
		c.setUseGlobalToolSettings(useGlobalTools);
		c.setToolVersion(toolsOptionsA);
		c.setMongodumpLocator(toolsOptionsB);
		c.setRestoreLocator(toolsOptionsC);

		c.setMaxIdleTime(maxIdleTime);
		c.setConnectionPoolMax(maxPoolSize);
		c.setServerSelectionTimeout(serverSelectionTimeout);
		c.setSocketTimeout(socketTimeout);
		c.setConnectTimeout(connectTimeout);
		c.setAppName(appName);

		c.setWriteConcern(writeConcern);

		c.setUseGlobalPageSize(globalPageSize);
		c.setPageSize(pageSize);
		c.setLastUsed(lastUsed);

		c.setQuickConnectShortcut(readPrefOptions);

		// set the color
		c.getColorSettings().setColor(color);

		// set the history options
		c.setEnablement(historyOptions);
		c.setNotes(notes);

		Logger.debug("ConnectionDialog returns: " + c.toDetailedString());

		return c;
	}

	protected void openConnection(Connection4 imported) throws IllegalArgumentException {
		// Opens with an empty group path, so resolveFolder returns at once and the parent id of
		// the given connection is kept.
		this.openFromUri(imported, ConnectionGroupPath.empty());
	}

	/**
	 * @return every folder newly created during import procedure.
	 */
	public List<Connection4> getNewFolders() {
		// Returns the live list, not a copy; it grows with each import whose path names folders
		// that do not exist.
		return newFolders;
	}

	public void setFolders(List<ShareableResource> folders) {
		// Clears and refills in place because the folder combo helpers hold on to this list
		// through getFolders.
		this.folders.clear();
		this.folders.addAll(folders);
	}

	/**
	 * sets fields of this UI to the values given by parameters
	 */
	private void populateFields() {

		nameText.setText(name);
		connectionTypeCombo.select(connectionType);
		// Selecting the type in the combo does not switch the stacked panels by itself, so
		// onTypeChanged is called with the selected value to bring the matching server and read
		// preference panels to the top.
		onTypeChanged((DeploymentType) connectionTypeCombo.getSelectedValue());

		// Standalone:
		standalonePortText.setText(Integer.toString(standaloneServer.getPort()));
		standaloneServerText.setText(StringUtils.trimToEmpty(standaloneServer.getHost()));

		// Replica set:
		membersViewer.setInput(members);
		membersViewer.refresh(true);

		// Sharded:
		hostsViewer.setInput(hosts);
		hostsViewer.refresh(true);

		// DNS:
		if (!Strings.isNullOrEmpty(dnsSeedServer)) {
			dnsSeedServerText.setText(dnsSeedServer);
		}

		replicaSetNameText.setText(replicaSetName);
		dnsReplicaSetNameText.setText(dnsReplicaSetName);
		srvServiceNameText.setText(srvServiceName);
		replicaReadPrefCombo.select(replicaReadPref);
		// notifySelected fires the change listeners, among them the one that hides the tags panel
		// for PRIMARY; a plain select would leave the panel visibility from the previous mode.
		replicaReadPrefCombo.notifySelected();
		shardedReadPrefCombo.select(shardedReadPref);
		shardedReadPrefCombo.notifySelected();
		dnsReadPrefCombo.select(dnsReadPref);
		dnsReadPrefCombo.notifySelected();

		// The button exists only when the read-only lock feature is present.
		if (readOnlyLockButton != null)
			readOnlyLockButton.setSelection(readOnlyLock);

		retryWritesButton.setSelection(retryWrites);
		loadBalancedButton.setSelection(loadBalanced);

		authPanel.loadContext(connectionContext);

		sslPanel.loadSettings(authSettings);
		// bind to SshPanel

		sshTunnel.loadSettings(sshSettings);

		// Only the profile variant of the SSH panel has keys to reload.
		if (sshTunnel instanceof SshProfilePanel)
			((SshProfilePanel) sshTunnel).refreshKeys();

		// fill in the type of the proxy option
		switch (proxySettings.getProtocol()) {
			case HTTP:
				proxyProtocolCombo.select(proxyProtocolCombo.indexOf("HTTP"));
				break;
			case SOCKS:
				proxyProtocolCombo.select(proxyProtocolCombo.indexOf("SOCKS"));
				break;
			default:
				proxyProtocolCombo.clearSelection();
				break;
		}

		proxyHostText.setText(proxySettings.getHost());

		// A port of zero or less is shown as an empty field instead of a number.
		proxyPortText.setText(proxySettings.getPort() > 0 ? Integer.toString(proxySettings.getPort()) : "");

		// Each radio button is set explicitly because a programmatic setSelection on an SWT radio
		// button does not clear its siblings.
		if (proxySettings instanceof DirectConnectionProxy) {
			directProxyButton.setSelection(true);
			customProxyButton.setSelection(false);
			appDefaultProxyButton.setSelection(false);
		}
		else if (proxySettings instanceof CustomConnectionProxy) {
			customProxyButton.setSelection(true);
			appDefaultProxyButton.setSelection(false);
			directProxyButton.setSelection(false);
		}
		else {
			appDefaultProxyButton.setSelection(true);
			customProxyButton.setSelection(false);
			directProxyButton.setSelection(false);
		}

		// Enables or disables the custom proxy inputs to match the radio button just selected.
		updateProxyFields();

		// IntelliShell global settings / local overrides
		useGlobalProxyButton.setSelection(useGlobalProxy);
		shellPanel.setEnabled(!useGlobalProxy);
		shellPanel.setShell(proxyCredentials);
		shellPanel.setMongorcEnabled(sslEnabled);
		shellPanel.setMongorcPath(sslCertificate);
		shellPanel.setAutoExecute(sslValidation);
		// The stored field means query assist is disabled, so the panel receives its inverse.
		shellPanel.setQueryAssistEnabled(!sslHostCheck);

		// MongoDB Tools global settings / local overrides
		useGlobalToolsButton.setSelection(useGlobalTools);
		toolsPanel.setEnabled(!useGlobalTools);
		// With global tools the panel shows the application-wide tool version instead of the
		// connection's own; the dump and restore selections are applied in both cases.
		if (useGlobalTools) {
			toolsPanel.onOptionChanged(AppProperties.getInstance().getToolVersionV2());
		}
		else
			toolsPanel.onOptionChanged(toolsOptionsA);
		toolsPanel.selectDumpTool(toolsOptionsB);
		toolsPanel.selectRestoreTool(toolsOptionsC);

		// Advanced
		maxIdleTimeText.setText(Integer.toString(maxIdleTime));
		maxPoolSizeText.setText(Integer.toString(maxPoolSize));
		serverSelectionTimeoutText.setText(Integer.toString(serverSelectionTimeout));
		socketTimeoutText.setText(Integer.toString(socketTimeout));
		connectTimeoutText.setText(Integer.toString(connectTimeout));
		appNameText.setText(appName);

		// Each write concern part is written only when the driver object holds it, so otherwise
		// the widgets keep their initial state: the "default" item, an empty wtimeout and the
		// "select" journal item. A w object of 2 shows as "2", which readInputs maps back through
		// the "2" key.
		if (writeConcern.getWObject() != null) {
			writeConcernCombo.setText(writeConcern.getWObject().toString());
		}
		if (writeConcern.getWTimeout(TimeUnit.MILLISECONDS) != null) {
			serverSelectionTimeoutText2.setText(Integer.toString(writeConcern.getWTimeout(TimeUnit.MILLISECONDS)));
		}

		if (writeConcern.getJournal() != null) {
			journalCombo.select(journalCombo.indexOf(writeConcern.getJournal().toString()));
		}

		if (globalPageSize) {
			globalPageSizeButton.setSelection(true);
		}
		else {
			customPageSizeButton.setSelection(true);
		}

		this.pageSizeText.setEnabled(!globalPageSize);
		// Example: a stored page size of -1 shows the application's initial document count, while
		// a stored 50 shows "50".
		this.pageSizeText.setText(Integer.toString(pageSize != -1 ? pageSize : AppProperties.getInstance().getInitNumDocsInDocsView()));

		// Exactly one history radio is selected from the setting; if none of the three checks
		// holds, none is touched.
		if (historyOptions.isDefault()) {
			defaultHistoryButton.ifPresent(b -> b.setSelection(true));
		}
		else if (historyOptions.isEnabled()) {
			enabledHistoryButton.ifPresent(b -> b.setSelection(true));
		}
		else if (historyOptions.isDisabled()) {
			disabledHistoryButton.ifPresent(b -> b.setSelection(true));
		}
	}

	/**
	 * May run before the color toolbar exists or after it is disposed, as when loadConnection
	 * calls it before create(); then only the field changes.
	 */
	public void setColor(Color color) {
		this.color = color;
		if (!SwtUtils.isWidgetDisposedOrNull(colorToolBar))
			colorToolBar.setBackground(color);
	}

	/**
	 * Folder resolution runs first because it may assign a new parent id to the imported
	 * connection, which loadConnection then reads into folderId.
	 */
	private void applyImported(Connection4 imported, ConnectionGroupPath groupPath) {
		resolveFolder(groupPath.getPath(), imported);
		loadConnection(imported);
	}

	// Resolve non-existing folders, from URL path, when user imports a URL containing a
	// path.
	private void resolveFolder(List<String> folderPath, Connection4 connection) {

		if (folderPath == null || folderPath.isEmpty())
			return;
		List<String> path = new ArrayList<>(folderPath);
		path.add(0, "Local resources");
		// After the loop, found describes only the last segment, which decides whether an existing
		// combo entry is selected or a new one is added.
		boolean found = false;
		UUID previousId = null;
		int index = -1;
		for (String name : path) {
			found = false;
			for (int i = 0; i < folders.size(); ++i) {
				ShareableResource f = folders.get(i);
				UUID parentId = f.getParentId();
				UUID currentId = f.getMetadataUuid();
				// Objects.equals lets the first segment match a folder whose parent id is null.
				if (f.getName().equals(name) && Objects.equals(previousId, parentId)) {
					found = true;
					index = i;
					previousId = currentId;
					// assign the ID of the pre-existing folder.
					connection.setParentId(currentId);
					break;
				}
			}

			// if not already exists
			if (!found) {
				Connection4 newFolder = new Connection4();
				newFolder.setFolder(true);
				newFolder.setName(name);
				// The first created folder is placed under the local resources id when no earlier
				// segment was matched; later ones go under the previous new folder.
				newFolder.setParentId((previousId == null) ? ConnectionStore.getLocalResourcesUuid() : previousId);
				newFolders.add(newFolder);
				previousId = newFolder.getId();
				connection.setParentId(newFolder.getId());
			}

		}

		if (found) {
			if (folderCombo != null) {

				// the combo may hold one more item than the folder list
				if (folderCombo.getItemCount() > folders.size())
					index += 1;

				folderCombo.select(index);
				// A programmatic select sends no Selection event in SWT, so the listeners that
				// update the Save button and the history controls are triggered by hand.
				folderCombo.notifyListeners(SWT.Selection, null);

			}
		}
		else {

			if (folderCombo != null) {
				// The whole path is joined into one combo label, for example "Local resources / A
				// / B", and only the deepest new folder is added to the folder list so that the
				// list and the combo stay aligned.
				folderCombo.add(String.join(" / ", path));
				folderCombo.select(folderCombo.getItems().length - 1);
				folders.add(newFolders.get(newFolders.size() - 1).toResource());
				folderCombo.notifyListeners(SWT.Selection, null);
			}
			else
				folders.addAll(newFolders.stream().map(Connection4::toResource).toList());
		}
	}

	// Copies the values of the given connection into the dialog's fields
	private void loadConnection(Connection4 imported) {
		folderId = imported.getParentId();
		name = imported.getName();
		connectionId = imported.getId();
		connectionType = imported.getClusterType();
		srvMode = imported.getConnectionStringFormat();

		standaloneServer = imported.getStandaloneServer();

		// Every server is wrapped into a new ServerAddress2 and sorted, so the viewers show
		// members and hosts in natural order from the start.
		members = (List) imported.getServers().stream().map(s -> new ServerAddress2((ServerAddress2) s)).collect(Collectors.toList());
		Collections.sort(members);

		hosts = (List) imported.getShardedClusterServers().stream().map(s -> new ServerAddress2(s)).collect(Collectors.toList());
		Collections.sort(hosts);

		dnsSeedServer = imported.getDnsSeedServer();
		replicaSetName = imported.getReplicaSetName();
		dnsReplicaSetName = imported.getDnsReplicaSetName();
		srvServiceName = imported.getSrvServiceName();
		replicaReadPref = imported.getReplicaReadPreference();
		shardedReadPref = imported.getShardedReadPreference();
		dnsReadPref = imported.getDnsReadPreference();
		readOnlyLock = imported.isReadOnlyLock();

		// tag set lists are of type final:
		switch (connectionType) {
			case REPLICA_SET:
				this.replicaSetTags.clear();
				this.replicaSetTags.addAll(imported.getReadPreferenceTags());
				break;
			case SHARDED_CLUSTER:
				this.shardedTags.clear();
				this.shardedTags.addAll(imported.getReadPreferenceTags());
				break;
			case DNS_SEEDLIST:
				this.dnsTags.clear();
				this.dnsTags.addAll(imported.getReadPreferenceTags());
			default:
				break;
		}

		// view model:
		this.connectionContext = new ConnectionContext(imported);
		sshSettings = new SshSettings(imported.getSshConfig());
		authSettings = new AuthSettings(imported);

		// proxy settings
		proxySettings = imported.getProxyConfig();
		useGlobalProxy = imported.isUseGlobalShellSettings();
		proxyAuth = imported.getShellVersion();
		proxyCredentials = imported.getShell();
		sslCertificate = imported.getMongorcPath();
		// The mongorc flag counts only when a path is present: a stored flag of true with an empty
		// or null path loads as false.
		sslEnabled = imported.isMongorcEnabled() && !Strings.isNullOrEmpty(sslCertificate);

		sslValidation = imported.getAutoExecute();
		sslHostCheck = imported.isDisableQueryAssist();

		useGlobalTools = imported.isUseGlobalToolSettings();
		toolsOptionsA = imported.getToolVersion();
		toolsOptionsB = imported.getMongodumpLocator();
		toolsOptionsC = imported.getRestoreLocator();

		maxIdleTime = imported.getMaxIdleTime();
		maxPoolSize = imported.getConnectionPoolMax();
		serverSelectionTimeout = imported.getServerSelectionTimeout();
		socketTimeout = imported.getSocketTimeout();
		connectTimeout = imported.getConnectTimeout();
		appName = imported.getAppName();
		retryWrites = imported.isRetryWrites();
		loadBalanced = imported.isLoadBalanced();
		writeConcern = imported.getWriteConcern();

		globalPageSize = imported.isUseGlobalPageSize();
		pageSize = imported.getPageSize();
		lastUsed = imported.getLastUsed();
		notes = imported.getNotes();
		readPrefOptions = imported.getQuickConnectShortcutValue();
		setColor(imported.getColorSettings().getColor());
		// A fresh EnablementSetting is built from the stored one's setting, delete flag and update
		// flag, so the history tab changes the dialog's own instance.
		EnablementSetting enablementSetting1 = imported.getEnablement();
		historyOptions = new EnablementSetting(enablementSetting1.setting, enablementSetting1.isDeleteEnabled(),
				enablementSetting1.isUpdateEnabled());
	}

	// Read user input with validation checks
	protected void readInputs() throws Exception {

		name = nameText.getText().strip();
		connectionType = (DeploymentType) connectionTypeCombo.getSelectedValue();

		// assign the proper SRV mode
		switch (this.connectionType) {
			case DNS_SEEDLIST:
				this.srvMode = ConnectionStringFormat.SRV;
				break;
			default:
				this.srvMode = ConnectionStringFormat.STANDARD;
				break;
		}

		// Only the selected deployment type is validated, yet the replica set names, SRV name and
		// read preferences of every type are still read below.
		if (DeploymentType.STANDALONE.equals(connectionType)) {

			HostName serverHostname = ServerAddress2.parseHostName(standaloneServerText.getText());
			// parsePort yields null for text that is not a port; the message then quotes the raw
			// text, for example "Invalid port number: 'abc'".
			Integer port = ServerAddress2.parsePort(standalonePortText.getText());

			if (serverHostname == null) {
				throw new Exception("Invalid server definition");
			}

			if (port == null) {
				throw new Exception(String.format(
						"Invalid port number: '%s'. Please enter a number in valid port range [0-65535]",
						standalonePortText.getText()));
			}

			// Only the host part of the parsed name is kept, combined with the separately parsed
			// port.
			standaloneServer = new ServerAddress2(serverHostname.getHost(), port);

		}
		else if (DeploymentType.DNS_SEEDLIST.equals(connectionType)) {

			// An empty or whitespace-only field fails the check below.
			dnsSeedServer = dnsSeedServerText.getOptionalText().orElse("").strip();

			if (dnsSeedServer.isEmpty())
				throw new Exception("Invalid DNS Seedlist server definition");

		}
		else if (DeploymentType.REPLICA_SET.equals(connectionType)) {

			if (members.isEmpty())
				throw new Exception("No replica set members defined");

		}
		else if (DeploymentType.SHARDED_CLUSTER.equals(connectionType)) {
			if (hosts.isEmpty())
				throw new Exception("No sharded clusters defined");
		}

		// current folder id:
		this.folderId = getSelectedId(folderCombo);

		replicaSetName = replicaSetNameText.getText().strip();
		dnsReplicaSetName = dnsReplicaSetNameText.getText().strip();
		srvServiceName = srvServiceNameText.getText().strip();

		replicaReadPref = (ReadPreferenceMode) replicaReadPrefCombo.getSelectedValue();
		// Each tag field points at the live final list edited through its viewer, not at a copy.
		replicaReadPrefTags = replicaSetTags;

		shardedReadPref = (ReadPreferenceMode) shardedReadPrefCombo.getSelectedValue();
		shardedReadPrefTags = shardedTags;

		dnsReadPref = (ReadPreferenceMode) dnsReadPrefCombo.getSelectedValue();
		dnsReadPrefTags = dnsTags;

		if (readOnlyLockButton != null) {
			readOnlyLock = readOnlyLockButton.getSelection();
		}

		retryWrites = retryWritesButton.getSelection();
		loadBalanced = loadBalancedButton.getSelection();

		// Clears the last used time so a saved connection does not keep the previous value.
		lastUsed = null;

		// bind to sub views.
		authPanel.collectFromControls();

		sslPanel.commit();
		sshTunnel.commit();

		// If none of the three proxy radio buttons is selected, proxySettings keeps the value it
		// had before.
		if (appDefaultProxyButton.getSelection()) {
			proxySettings = new DefaultConnectionProxy();
		}
		else if (customProxyButton.getSelection()) {

			ProxyProtocol selectedProtocol = null;
			// The protocol comes from the combo text; an empty selection throws "No protocol
			// selected".
			switch (proxyProtocolCombo.getText()) {
				case "HTTP":
					selectedProtocol = ProxyProtocol.HTTP;
					break;
				case "SOCKS":
					selectedProtocol = ProxyProtocol.SOCKS;
					break;
				default:
					throw new Exception("No protocol selected");
			}

			String host = proxyHostText.getText().strip();
			int port;

			try {
				// Accepts 1 to 65535; "0", "70000" and "abc" all end as the same "Invalid port
				// number" message because the range check reuses NumberFormatException.
				port = Integer.valueOf(proxyPortText.getText().strip());
				if (port <= 0 || port > 65535) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				throw new Exception("Invalid port number");
			}

			proxySettings = new CustomConnectionProxy(selectedProtocol, host, port);
		}
		else if (directProxyButton.getSelection()) {
			proxySettings = new DirectConnectionProxy();
		}

		useGlobalProxy = useGlobalProxyButton.getSelection();
		proxyAuth = shellPanel.getSelectedVersion();
		proxyCredentials = shellPanel.getSelectedShell();
		sslEnabled = shellPanel.isMongorcActive();
		sslCertificate = shellPanel.getMongorcPath();
		sslValidation = shellPanel.getAutoExecute();
		// The panel reports whether query assist is enabled, while the field stores whether it is
		// disabled.
		sslHostCheck = !shellPanel.isQueryAssistEnabled();

		useGlobalTools = useGlobalToolsButton.getSelection();
		toolsOptionsA = toolsPanel.getDefaultMode();
		toolsOptionsB = toolsPanel.getDumpTool();
		toolsOptionsC = toolsPanel.getRestoreTool();

		// Idle time, pool size, socket timeout and connect timeout reject negatives by throwing
		// NumberFormatException, which the same catch turns into a specific message with the cause
		// attached.
		try {
			maxIdleTime = Integer.parseInt(maxIdleTimeText.getText().strip());
			if (maxIdleTime < 0) {
				throw new NumberFormatException("Cannot be negative");
			}
		} catch (NumberFormatException e) {
			throw new Exception("Invalid Max connection idle time", e);
		}

		try {
			maxPoolSize = Integer.parseInt(maxPoolSizeText.getText().strip());
			if (maxPoolSize < 0) {
				throw new NumberFormatException("Cannot be negative");
			}
		} catch (NumberFormatException e) {
			throw new Exception("Invalid Max connection pool size", e);
		}

		try {
			// Unlike the other timeouts, negatives are accepted here; for example "-1" parses and
			// is stored, matching the tooltip's note that a negative value waits indefinitely.
			serverSelectionTimeout = Integer.parseInt(serverSelectionTimeoutText.getText().strip());
		} catch (NumberFormatException e) {
			throw new Exception("Invalid server selection timeout", e);
		}

		try {
			socketTimeout = Integer.parseInt(socketTimeoutText.getText().strip());
			if (socketTimeout < 0) {
				throw new NumberFormatException("Cannot be negative");
			}
		} catch (NumberFormatException e) {
			throw new Exception("Invalid socket timeout", e);
		}

		try {
			connectTimeout = Integer.parseInt(connectTimeoutText.getText().strip());
			if (connectTimeout < 0) {
				throw new NumberFormatException("Cannot be negative");
			}
		} catch (NumberFormatException e) {
			throw new Exception("Invalid connect timeout", e);
		}

		// The application name is taken as typed, without stripping.
		appName = appNameText.getText();

		// Preset labels map straight to driver constants, for example "majority" to MAJORITY;
		// other text is tried as an integer, so "5" becomes a w of 5, and anything else, such as
		// "dc1", becomes a tag-based write concern.
		if (writeConcernMap.containsKey(writeConcernCombo.getText()))
			writeConcern = writeConcernMap.get(writeConcernCombo.getText());
		else {
			String txt = writeConcernCombo.getText();
			try {
				int i = Integer.parseInt(txt);
				writeConcern = new WriteConcern(i);
			} catch (NumberFormatException e) {
				writeConcern = new WriteConcern(txt);
			}
		}

		try {
			// The emptiness check runs on the unstripped text, so a field holding only spaces
			// passes it, strips to an empty string and fails parsing with the wTimeoutMS message.
			if (!Strings.isNullOrEmpty(serverSelectionTimeoutText2.getText())) {

				int timeout = Integer.parseInt(serverSelectionTimeoutText2.getText().strip());
				if (timeout < 0) {
					throw new NumberFormatException("Cannot be negative");
				}

				writeConcern = writeConcern.withWTimeout(timeout, TimeUnit.MILLISECONDS);
			}
		} catch (NumberFormatException e) {
			throw new Exception("Invalid wTimeoutMS. wTimeoutMS must be an Integer.", e);
		}

		// Index 0 is the "select" placeholder and leaves the journal option unset; otherwise the
		// chosen "true" or "false" text is applied.
		if (journalCombo.getSelectionIndex() != 0) {
			boolean j = Boolean.valueOf(journalCombo.getText());
			writeConcern = writeConcern.withJournal(j);
		}

		// The page size is parsed only for the custom option; zero and negatives are rejected, so
		// "0" fails with "Invalid initial page size".
		globalPageSize = globalPageSizeButton.getSelection();
		if (!globalPageSize) {
			try {
				pageSize = Integer.parseInt(pageSizeText.getText());
				if (pageSize <= 0) {
					throw new NumberFormatException("Cannot be negative or zero");
				}
			} catch (NumberFormatException e) {
				throw new Exception("Invalid initial page size", e);
			}
		}

		// The three history radios are checked in order and the first selected one decides; the
		// telemetry event is logged only when enable() returns false.
		if (defaultHistoryButton.map(b -> b.getSelection()).orElse(false).booleanValue()) {
			historyOptions.setDefault();
		}
		else if (enabledHistoryButton.map(b -> b.getSelection()).orElse(false).booleanValue()) {
			if (!historyOptions.enable()) {
				TelemetryLogger.INSTANCE.logCollectionHistoryEnabledForSpecificConnection();
			}
		}
		else if (disabledHistoryButton.map(b -> b.getSelection()).orElse(false).booleanValue()) {
			historyOptions.setDisabled();
		}
	}

	/**
	 * Runs on every folder selection. History is allowed only for a folder that exists, has an
	 * ownership and is not shared; when it is not allowed, the setting is forced to disabled and
	 * both recording check boxes are cleared.
	 */
	private void refreshFolderDependentControls() {

		ShareableResource folder = getSelectedFolder(folderCombo);
		boolean historyAllowed = folder != null && folder.getOwnership() != null && !folder.getOwnership().isShared();
		// With a known connection id the check goes through buildConnection, which reads the
		// fields, so the answer reflects the values last loaded or read, not unsaved widget edits.
		boolean enableHistory = historyAllowed
				&& ((connectionUuid != null) ? CollectionHistoryHelper.isHistoryEnabledFor(buildConnection(),
						connectionUuid) : CollectionHistoryHelper.isHistoryAvailable());

		if (!SwtUtils.isWidgetDisposedOrNull(historyTab)) {

			if (historyOptions != null) {

				if (!historyAllowed) {

					historyOptions.setDisabled();
					disabledHistoryButton.ifPresent(b -> b.setSelection(true));
					defaultHistoryButton.ifPresent(b -> b.setSelection(false));
					enabledHistoryButton.ifPresent(b -> b.setSelection(false));

					if (!SwtUtils.anyDisposed(new Widget[]{recordUpdateButton, recordDeleteButton})) {
						recordUpdateButton.setSelection(false);
						recordDeleteButton.setSelection(false);
					}
				}
				else {
					// Rebuilds the setting from its own values and then syncs the radio buttons
					// and check boxes to it.
					historyOptions = new EnablementSetting(historyOptions.setting, historyOptions.getDeleteOption(),
							historyOptions.getUpdateOption());

					disabledHistoryButton.ifPresent(b -> b.setSelection(historyOptions.isDisabled()));
					defaultHistoryButton.ifPresent(b -> b.setSelection(historyOptions.isDefault()));
					enabledHistoryButton.ifPresent(b -> b.setSelection(historyOptions.isEnabled()));

					if (!SwtUtils.anyDisposed(new Widget[]{recordUpdateButton, recordDeleteButton})) {
						recordUpdateButton.setSelection(historyOptions.isUpdateEnabled());
						recordDeleteButton.setSelection(historyOptions.isDeleteEnabled());
					}
				}
			}

			// The whole tab is enabled or disabled, and the recording options panel below is
			// enabled only while history is explicitly enabled.
			SwtUtils.setEnabledRecursive(historyTab, enableHistory);

			if (!SwtUtils.isWidgetDisposedOrNull(historyOptionsPanel)) {
				// if history is enabled explicitly, enable the other two checkboxes;
				SwtUtils.setEnabledRecursive(historyOptionsPanel, historyOptions.isEnabled());
			}
		}

	}

	/**
	 * Besides answering, it stores whether the selected folder is read-only in the flag shared
	 * with the save location combo. Saving needs a writable folder, a non-blank name and a valid
	 * history choice.
	 */
	public boolean canSave() {
		ShareableResource folder = getSelectedFolder(folderCombo);
		readOnlyFolder.set((folder == null || !folder.isWritable()));
		return !readOnlyFolder.get() && !StringUtils.isBlank(nameText.getText()) && isHistoryValid();

	}

	final void updateSaveButton() {
		// Listeners may fire while no Save button exists or after it is disposed; the guard skips
		// the update then.
		if (!SwtUtils.isWidgetDisposedOrNull(saveButton)) {
			saveButton.setEnabled(canSave());
		}
	}

	@Override
	public void create() {
		// The JFace create builds the shell, dialog area and button bar, so every widget exists
		// before initializeContent fills them.
		super.create();
		initializeContent();
		Point size = getShell().getSize();
		// The shell grows by 15 pixels scaled to the display; at a vertical scale factor of 2.0 it
		// gains 30 pixels.
		int offset = (int) Math.round(15.0 * SwtUtils.getScaleFactorY());
		getShell().setSize(size.x, size.y + offset);
		// The first tab, Server, is shown on open.
		tabs.setSelection(0);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = createMainLayout(parent);
		addTabShortcuts(main);

		Label nameLabel = new Label(main, SWT.NONE);
		nameLabel.setText("Connection name:");
		nameLabel.setLayoutData(LayoutDataBuilder.create().span(1, 1).build());

		nameText = (Text) WidgetFactory2.textFactory.createWidget(main);

		// With connection coloring the name field spans one column and the color bar takes the
		// third; without it the field spans two columns.
		nameText.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false)
						.span(AppInfo.hasFeature(AppFeature.CONNECTION_COLORING) ? 1 : 2, 1).build());
		nameText.setFocus();
		nameText.addModifyListener(e -> updateSaveButton());
		AccessibilityUtil.addAccessibilityName2(nameText, "CM_CONNECTION_NAME_TEXT_INPUT");

		if (AppInfo.hasFeature(AppFeature.CONNECTION_COLORING)) {
			createColorBar(main);
		}

		Label folderLabel = new Label(main, SWT.NONE);
		folderLabel.setText("Connection folder:");
		folderLabel.setLayoutData(LayoutDataBuilder.create().span(1, 1).build());

		// The combo receives the shared read-only flag and the same column span as the name field
		// so both rows line up.
		SaveLocationCombo saveLocationCombo = new SaveLocationCombo(main, readOnlyFolder,
				AppInfo.hasFeature(AppFeature.CONNECTION_COLORING) ? 1 : 2);
		folderCombo = saveLocationCombo.getCombo();
		folderCombo.addListener(SWT.Selection, e -> updateSaveButton());
		// Folder changes refresh both the Save button and the history controls, since history
		// depends on the folder's ownership.
		folderCombo.addListener(SWT.Selection, e -> refreshFolderDependentControls());
		AccessibilityUtil.addAccessibilityName2(folderCombo, "CM_CONNECTION_FOLDER_COMBO_GROUP");

		createServerTabs(main);

		if (!Strings.isNullOrEmpty(initialUri)) {
			Display display = main.getDisplay();
			// asyncExec defers the import until the event loop runs, after create() has finished
			// populateFields, so the imported values are not overwritten; the dispose check covers
			// a dialog closed before then.
			display.asyncExec(() -> {
				if (main.isDisposed())
					return;
				if (importUri(initialUri, true)) {
					MessageDialogs.showInformation(getShell(), "New Connection",
							"Your connection has been successfully auto-configured.");
				}
			});
		}

		return main;
	}

	/**
	 * Points the viewers at the current lists, shows all field values, fills the folder combo
	 * around the entry for folderId and sets the proxy note visibility.
	 */
	protected void initializeContent() {
		// connection members viewer assigned to connection instance
		membersViewer.setInput(members);

		// connection sharded clusters viewer assigned to connection instance
		hostsViewer.setInput(hosts);

		populateFields();
		populate(folderCombo, connectionManager.findConnectionEntry(folderId));

		// Despite its name, this flag is whether the custom proxy radio is selected; the HTTP note
		// and the info icon are shown only then.
		boolean enableSshHost = customProxyButton.getSelection();
		if (proxyNoteLabel != null) {

			proxyNoteLabel.setText(
					"Please note that HTTP proxy configuration will not enable " + AppInfo.getName()
							+ "'s IntelliShell to connect through"
							+ " the given proxy, since the underlying MongoDB Shell does not support HTTP proxy connections.");
			proxyNoteLabel.setVisible(enableSshHost);
		}

		proxyWarningLabel.setVisible(enableSshHost);
	}

	/**
	 * Tabs are created in a fixed order: the authentication and SSL panels reach each other, the
	 * connection context and the SSH tunnel through suppliers, because some of these objects are
	 * assigned only later.
	 */
	private void createServerTabs(Composite parent) {
		tabs = new TabFolder2(parent, true);
		tabs.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).build());

		// Tab 1 Server
		serverTab = SwtUtils.createScrolledFunctionPane(tabs, (Function<Composite, Composite>) this::createServerTab);
		tabs.addTab("Server", serverTab);

		authTab = SwtUtils.createScrolledFunctionPane(tabs, (Function<Composite, Composite>) (parent2) -> {
			this.authPanel = new AuthenticationPanel(parent2, () -> this.sslPanel, () -> this.connectionContext);
			return authPanel;
		});
		tabs.addTab("Authentication", authTab);

		// Tab 3 SSL
		sslTab = SwtUtils.createScrolledFunctionPane(tabs, (Function<Composite, Composite>) (parent3) -> {
			this.sslPanel = new CertificateDialog(parent3, () -> this.sshTunnel.getTunnelSettings(),
					() -> this.authPanel.getAuthMode());
			return sslPanel;
		});
		tabs.addTab("SSL", sslTab);
		// Uses authPanel right after the SSL tab is built, which relies on the authentication
		// tab's factory having run inside createScrolledFunctionPane.
		this.authPanel.sslTabOpener = () -> tabs.selectControl(sslTab);

		// Tab 4 SSH
		sshTab = SwtUtils.createScrolledFunctionPane(tabs, new SshTabFactory(this));
		tabs.addTab("SSH", sshTab);

		// Tab 5 Proxy
		proxyTab = SwtUtils.createScrolledFunctionPane(tabs, (Function<Composite, Composite>) this::createProxyTab);
		tabs.addTab("Proxy", proxyTab);

		// Tab 6 IntelliShell
		intelliShellTab = SwtUtils.createScrolledFunctionPane(tabs,
				(Function<Composite, Composite>) this::createIntelliShellTab);
		tabs.addTab("IntelliShell", intelliShellTab);

		// Tab 7 MongoDB Tools
		mongoToolsTab = SwtUtils.createScrolledFunctionPane(tabs,
				(Function<Composite, Composite>) this::createMongoToolsTab);
		tabs.addTab("MongoDB Tools", mongoToolsTab);

		advancedTab = SwtUtils.createScrolledFunctionPane(tabs, (Function<Composite, Composite>) this::createAdvancedTab);
		tabs.addTab("Advanced", advancedTab);

		// Without history support the tab is never built, the history button Optionals stay empty
		// and the history checks pass.
		if (CollectionHistoryHelper.isHistoryAvailable()) {
			historyTab = createHistoryTab(tabs);
			tabs.addTab("Collection History", historyTab);
		}

		addTabNames();
	}

	/**
	 * Gives each tab an accessibility name keyed by its visible title.
	 */
	private void addTabNames() {
		Map<String, Object> tabNamesMap = Map.ofEntries(Map.entry("Server", "CM_SERVER_TAB"),
				Map.entry("Authentication", "CM_AUTHENTICATION_TAB"), Map.entry("SSL", "CM_SSL_TAB"),
				Map.entry("SSH", "CM_SSH_TAB"), Map.entry("Proxy", "CM_PROXY_TAB"),
				Map.entry("IntelliShell", "CM_INTELLISHELL_TAB"), Map.entry("MongoDB Tools", "CM_TOOLS_TAB"),
				Map.entry("Advanced", "CM_ADVANCED_TAB"), Map.entry("Collection History", "CM_COLLECTION_HISTORY_TAB"));

		AccessibilityUtil.addTabItemNames(tabs, tabNamesMap);
	}

	private void createColorBar(Composite parent) {
		colorToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
		colorToolBar.setBackground(color);
		AccessibilityUtil.addAccessibilityName2(colorToolBar, "CM_CONNECTION_COLOR_TOOL_BAR");
		ToolItem colorItem = new ToolItem(colorToolBar, 64);
		colorItem.setImage(ColorMenus.getPickerIcon());
		colorItem.setToolTipText("Set the default color for this connection");

		Menu colorMenu = new Menu(colorToolBar);
		// The callback marks the color as user-chosen and applies it; the supplier offers the
		// current color, or the name field's foreground when none is set, as the menu's current
		// value.
		ColorMenus.populateColorMenu(colorMenu, (Consumer<Color>) c -> {
			Logger.debug("Color selected: " + c);
			TelemetryLogger.INSTANCE.logColorCodeConnection();
			colorChanged = true;
			setColor(c);
		}, () -> {
			if (color != null) {
				return color;
			}
			return nameText.getForeground();
		}, "Default");

		// Shows the color menu below the tool item
		Runnable displayPopupMenu = () -> {
			// The menu opens only when the coloring feature check passes for this shell.
			if (!AppInfo.checkFeature(this.getShell(), AppFeature.CONNECTION_COLORING))
				return;
			Rectangle menuButtonRect = colorItem.getBounds();
			Point menuButton = new Point(menuButtonRect.x, menuButtonRect.y + menuButtonRect.height);
			Point displayMenuButton = colorToolBar.toDisplay(menuButton);
			colorMenu.setLocation(displayMenuButton.x, displayMenuButton.y);
			colorMenu.setVisible(true);
		};

		colorToolBar.setMenu(colorMenu);

		colorToolBar.addMenuDetectListener((e) -> {
			// Cancels the platform's own context menu placement so the menu always opens under the
			// tool item.
			e.doit = false;
			displayPopupMenu.run();
		});

		colorItem.addSelectionListener(new RunnableSelectionListener(this, displayPopupMenu));
	}

	/**
	 * Binds the next and previous tab shortcuts to page traversal of the tab folder, attached as
	 * key listeners on the main area.
	 */
	private void addTabShortcuts(Composite parent) {

		ShortcutTable actionsTable = new ShortcutTable();
		actionsTable.bind(ShortcutAction2.MAIN_MENU_VIEW_NEXT_TAB).onTrigger(() -> {
			tabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
		});

		actionsTable.bind(ShortcutAction2.MAIN_MENU_VIEW_PREVIOUS_TAB).onTrigger(() -> {
			tabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		});

		ShortcutListeners.attachKeyListeners(parent, actionsTable);
	}

	/**
	 * Starts from 700 by 550 on Linux and 550 by 550 elsewhere; on a monitor less than 800 pixels
	 * high the area gets a minimum height of monitor height minus 200, for example 568 for a
	 * 768-pixel monitor.
	 */
	private Composite createMainLayout(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);

		// Calculate minimum window size in accordance to the monitor

		Point defaultWinSize = new Point(Platform2.isLinux() ? 700 : 550, 550);
		Point extenstionSize = null;
		int windowHeight = SwtUtils.getMonitorOf(getShell()).getBounds().height;
		if (windowHeight < 800) {
			extenstionSize = new Point(defaultWinSize.x, windowHeight - 200);
			defaultWinSize.y = Math.min(defaultWinSize.y, extenstionSize.y);
		}

		LayoutDataBuilder main1 = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true);
		if (extenstionSize != null) {
			main1.minimumSize(extenstionSize);
		}

		main.setLayoutData(main1.build());
		// Three columns without equal widths: label, main input, and the optional color bar or
		// spare span.
		main.setLayout(
				GridLayoutBuilder.create().marginSize(10, 0).margins(0, 0, 10, 0).spacing(5, 10).columns(3)
						.equalWidthColumns(false).build());
		return main;
	}

	@Override
	protected void cancelPressed() {
		// While the connection manager runs a task, Cancel aborts it and re-enables the buttons
		// and member controls instead of closing; only without pending tasks are secrets cleared
		// and the dialog closed.
		if (connectionManager.hasPendingTasks()) {
			connectionManager.resetConnections();
			setButtonsEnabled(true);
			setMembersEnabled(true);
		}
		else {
			clearSecrets();
			super.cancelPressed();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		final Composite buttonArea = parent;
		buttonArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		addTestButton(buttonArea);

		final Label label = new Label(buttonArea, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		final GridLayout buttonBarLayout = (GridLayout) buttonArea.getLayout();
		// createButton raises the column count only for buttons, so the spacer label needs this
		// extra column.
		buttonBarLayout.numColumns++;
		buttonBarLayout.makeColumnsEqualWidth = false;

		saveButton = createButton(buttonArea, IDialogConstants.OK_ID, "&Save", true);
		saveButton.setToolTipText("CTRL + Enter or Cmd + Enter");
		AccessibilityUtil.addAccessibilityName2(saveButton, "CM_BTN_SAVE");

		Button cancelButton = createButton(buttonArea, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
				false);
		AccessibilityUtil.addAccessibilityName2(cancelButton, "CM_BTN_CANCEL");
	}

	private void addTestButton(final Composite buttonArea) {
		testConnectionButton = createButton(buttonArea, 3, "&Test Connection", true);
		testConnectionButton.addSelectionListener(new TestConnectionListener(this));
		AccessibilityUtil.addAccessibilityName2(testConnectionButton, "CM_BTN_TEST_CONNECT");
	}

	@Override
	protected void okPressed() {

		try {
			readInputs();
		} catch (Exception e) {
			showError(e);
			return;
		}

		if (confirmGate != null && !(Boolean) confirmGate.get()) {
			return;
		}

		// A true result means a duplicate name was found and reported, so the dialog stays open.
		if (ConnectionManager2.getInstance().checkDuplicateName(folderId, connectionId, name, getShell())) {
			return;
		}

		if (sshTunnel instanceof SshProfilePanel && sshKeyProvider2.isPresent()) {
			SshCredential sshCredential = ((SshProfilePanel) sshTunnel).getSelectedCredential();
			setSshKeyName(sshCredential == null ? "" : sshCredential.getName());
		}

		super.okPressed();

	}

	/**
	 * @return false if value could not be imported
	 */
	final boolean importUri(String uri, boolean showErrors) {
		try {
			Pair<Connection4, ConnectionGroupPath> imported = connectionManager.parseUri(uri.strip());
			Connection4 newConnection = imported.getKey();
			newConnection.setId(connectionId);
			newConnection.setNotes(notes); // restore previous notes

			// fill in the default properties for the connection when the
			// returned connection has an empty name
			newConnection.applyDefaults();
			if (Strings.isNullOrEmpty(newConnection.getName())) {
				newConnection.setName(nameText.getText().strip());
			}

			// imported.getKey() is the same object adjusted above, so the restored id, notes and
			// name are applied with it.
			applyImported(imported.getKey(), imported.getValue());
			populateFields();
			return true;
		} catch (Exception e) {
			Logger.debug(e, "Failed to import URI {0}", uri);
			if (showErrors) {
				MessageDialog.openInformation(getShell(), "Failed to import the URI",
						"Failed to import the URI.\n" + e.getMessage());
			}
			return false;
		}
	}

	/**
	 * Creates a UI component for the server tab that depends on user selection.
	 *
	 * @return a container for the server tab of connection dialog.
	 */
	private Composite createServerTab(Composite parent) {
		Composite serverTab = new Composite(parent, SWT.NONE);

		serverTab.setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).marginSize(10, 10).spacing(10, 5)
				.margins(0, 0, 0, 0).build());

		createTypeCombo(serverTab);

		SwtUtils.createSeparator(serverTab, new Point(4, 1), new Point(0, 5));

		createTypeStack(serverTab);

		// Read Preferences stacks
		readPrefStack = new Composite(serverTab, SWT.NONE);
		readPrefStack.setLayoutData(LayoutDataBuilder.create().span(4, 1).indent(0, 5).grab(true, false).build());
		// Shown for standalone connections, which have no read preference settings.
		emptyReadPrefPanel = new Composite(readPrefStack, SWT.NONE);
		replicaReadPrefPanel = createReplicaReadPrefPanel(readPrefStack);
		shardedReadPrefPanel = createShardedReadPrefPanel(readPrefStack);
		dnsReadPrefPanel = createDnsReadPrefPanel(readPrefStack);

		StackLayout readPrefStackLayout = new StackLayout();
		readPrefStackLayout.topControl = emptyReadPrefPanel;
		readPrefStack.setLayout(readPrefStackLayout);

		if (AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)) {
			SwtUtils.createSeparator(serverTab, new Point(4, 1), new Point(0, 5));
			Composite lockLine = new Composite(serverTab, SWT.NONE);
			lockLine.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(false).columns(2).build());
			lockLine.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());

			readOnlyLockButton = new Button(lockLine, SWT.CHECK);
			readOnlyLockButton.setText("Read-Only Lock");
			AccessibilityUtil.addAccessibilityName2(readOnlyLockButton, "CM_CHECK_READ_ONLY");

			AccessibilityUtil.addAccessibilityName2(SwtUtils.createToolBar(lockLine,
					"Enable the read-only lock by default for results shown from this connection. Note this will make the results read-only within "
							+ AppInfo.getName()
							+ ", it will not affect MongoDB user permissions or roles or the state of the data on the server."),
					"CM_ICON_TOOLBAR");
		}

		// An empty composite that grabs the remaining height with a zero hint, pushing the URI
		// buttons to the bottom of the tab.
		new Composite(serverTab, SWT.NONE)
				.setLayoutData(LayoutDataBuilder.create().grab(true, true).span(4, 1).hint(0, 0).build());

		// --- draw separator
		SwtUtils.createSpanningSeparator(serverTab, new Point(4, 1));
		Composite helpPanel = new Composite(serverTab, SWT.NONE);
		helpPanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).indent(0, 5).grab(true, false).build());
		helpPanel.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0)
				.spacing(15, 5)
				.margins(0, 0, 0, 0).build());

		Button fromBtn = createFromUriButton(helpPanel);
		AccessibilityUtil.addAccessibilityName2(fromBtn, "CM_BTN_FROM_URI");

		Link label = new Link(helpPanel, SWT.WRAP);
		label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).build());
		label.setText("Use this option to import connection details from a connection string / URI");

		Button toBtn = createToUriButton(helpPanel);
		AccessibilityUtil.addAccessibilityName2(toBtn, "CM_BTN_TO_URI");
		Link label1 = new Link(helpPanel, SWT.WRAP);
		label1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).build());
		label1.setText(
				"Use this option to export complete connection details to a connection string / URI");

		return serverTab;
	}

	private Button createFromUriButton(Composite parent) {
		return createLinkButton(parent, "&From URI...", "NEW_CONNECTION_FROM_URI_BUTTON", new ImportUriListener(this));
	}

	private Button createToUriButton(Composite parent) {
		return createLinkButton(parent, "To &URI...", "NEW_CONNECTION_TO_URI_BUTTON", new ExportUriListener(this));
	}

	/**
	 * setButtonLayoutData sizes the button like the dialog's own buttons, and the data entry tags
	 * it with a component id.
	 */
	private Button createLinkButton(Composite parent, String text, String dataName, SelectionAdapter listener) {
		Button b = new Button(parent, SWT.PUSH);
		setButtonLayoutData(b);
		b.setText(text);
		b.setData("@@_3T_COMPONENT_ID_@@", dataName);
		b.addSelectionListener(listener);
		return b;
	}

	private void createTypeStack(Composite serverTab) {
		typeStack = new Composite(serverTab, SWT.NONE);

		typeStack.setLayoutData(LayoutDataBuilder.create().span(4, 1).indent(0, 5).grab(true, false).build());

		standalonePanel = createStandalonePanel(typeStack);
		replicaSetPanel = createReplicaSetPanel(typeStack);
		shardedPanel = createShardedPanel(typeStack);
		dnsPanel = createDnsPanel(typeStack);

		StackLayout stackLayout = new StackLayout();
		// Standalone starts on top to match the combo's default type, which keeps the
		// "currentSelection" data consistent with the visible panel.
		stackLayout.topControl = standalonePanel;
		typeStack.setLayout(stackLayout);
	}

	private void createTypeCombo(Composite serverTab) {
		new Label(serverTab, SWT.NONE).setText("Connection Type:");
		connectionTypeCombo = new EnumCombo(serverTab, Arrays.asList(DeploymentType.values()),
				DeploymentType.STANDALONE, (Function<DeploymentType, String>) DeploymentType::getDescription);
		connectionTypeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());

		// callback when the selected type of connection changes
		connectionTypeCombo.addChangeListener((Consumer<DeploymentType>) this::onTypeChanged);
		// Seeds the current selection with the default so onTypeChanged treats selecting
		// standalone again as no change.
		connectionTypeCombo.setData("currentSelection", connectionTypeCombo.getSelectedValue());

		AccessibilityUtil.addAccessibilityName2(connectionTypeCombo, "CM_CONNECTION_TYPE");
	}

	private Composite createIntelliShellTab(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().marginSize(10, 10).spacing(10, 10).build());

		useGlobalProxyButton = new Button(panel, SWT.CHECK);
		useGlobalProxyButton.setText("Use global settings");
		// The listener toggles the shell panel between the global and the connection's own
		// settings.
		useGlobalProxyButton.addSelectionListener(new ShellGlobalSettingsListener(this));
		shellPanel = new ShellSettingsPanel(panel);
		return panel;
	}

	private Composite createMongoToolsTab(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().marginSize(10, 10).spacing(10, 10).build());
		useGlobalToolsButton = new Button(panel, SWT.CHECK);
		useGlobalToolsButton.setText("Use global settings");
		useGlobalToolsButton.addSelectionListener(new ToggleEnabledListener(this));
		toolsPanel = new MongoToolsContainer(panel);
		return panel;
	}

	/**
	 * Sets on change of the selected server type a different pane to the child composite.
	 */
	private void onTypeChanged(DeploymentType connectionType) {
		StackLayout serverStack = (StackLayout) typeStack.getLayout();
		StackLayout readPrefStackLayout = (StackLayout) readPrefStack.getLayout();

		// Returns early when the type is already on top, which also stops repeated change events
		// from relaying out the panels.
		if (connectionType == (DeploymentType) connectionTypeCombo.getData("currentSelection")) {
			return;
		}
		connectionTypeCombo.setData("currentSelection", connectionType);

		switch (connectionType) {
			case STANDALONE:
				serverStack.topControl = standalonePanel;
				readPrefStackLayout.topControl = emptyReadPrefPanel;
				break;
			case REPLICA_SET:
				serverStack.topControl = replicaSetPanel;
				readPrefStackLayout.topControl = replicaReadPrefPanel;
				break;
			case SHARDED_CLUSTER:
				serverStack.topControl = shardedPanel;
				readPrefStackLayout.topControl = shardedReadPrefPanel;
				break;
			case DNS_SEEDLIST:
				serverStack.topControl = dnsPanel;
				readPrefStackLayout.topControl = dnsReadPrefPanel;
				break;
			default:
				break;
		}

		typeStack.layout();
		readPrefStack.layout();
	}

	private Composite createStandalonePanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(
				GridLayoutBuilder.withPlatformSpacing().columns(4).spacing(10, 5).build());

		Label serverLabel = new Label(panel, SWT.NONE);
		serverLabel.setText("Server:");
		serverLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());

		standaloneServerText = new Text(panel, SWT.BORDER);
		standaloneServerText.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		AccessibilityUtil.addAccessibilityName2(standaloneServerText, "CM_STANDALONE_SERVER");
		Label portLabel = new Label(panel, SWT.NONE);
		portLabel.setText("Port:");
		portLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());

		standalonePortText = new Text(panel, SWT.BORDER);
		standalonePortText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		// Five characters are enough for any port up to 65535.
		standalonePortText.setTextLimit(5);
		AccessibilityUtil.addAccessibilityName2(standalonePortText, "CM_STANDALONE_PORT");
		return panel;
	}

	private Composite createReplicaSetPanel(Composite parent) {
		Composite replicaSetTab = new Composite(parent, SWT.NONE);
		replicaSetTab.setLayout(
				GridLayoutBuilder.withPlatformSpacing().columns(4).spacing(10, 5).build());

		Composite labels = new Composite(replicaSetTab, SWT.NONE);
		labels.setLayout(
				GridLayoutBuilder.withPlatformSpacing().marginSize(0, 5).build());
		labels.setLayoutData(LayoutDataBuilder.create().span(1, 2).build());

		new Label(labels, SWT.NONE).setText("Members:");
		Label hintLabel = new Label(labels, SWT.NONE);
		hintLabel.setText("Connection Type:");
		hintLabel.setVisible(false);

		Composite memberAndButtonPane = new Composite(replicaSetTab, SWT.NONE);
		memberAndButtonPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).span(3, 3).build());
		memberAndButtonPane.setLayout(
				GridLayoutBuilder.withPlatformSpacing().columns(3).spacing(10, 5).build());

		createMembersViewer(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(membersViewer.getControl(), "CM_MULTIPLE_SERVERS_LIST");

		createAddMemberButton(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(addMemberButton, "CM_BTN_ADD_REPLICA_MEMBER");

		createRemoveMemberButton(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(removeMemberButton, "CM_BTN_REMOVE_REPLICA_MEMBER");

		createDiscoverButton(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(discoverButton, "CM_BTN_DISCOVER_REPLICA_MEMBER");

		createEditMemberButton(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(editMemberButton, "CM_BTN_EDIT_REPLICA_MEMBER");

		return replicaSetTab;
	}

	/**
	 * adds properties to the viewer
	 */
	private void createMembersViewer(Composite parent) {
		membersViewer = new ListViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		membersViewer.getList().setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 4).build());
		membersViewer.setContentProvider(new ArrayContentProvider());
		membersViewer.setLabelProvider(new ServerLabelProvider(this));
		membersViewer.setComparator(new ViewerComparator());
		membersViewer.addOpenListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) membersViewer.getSelection();
			if (selection.size() == 1) {
				editMember(selection);
			}
		});
	}

	private Composite createShardedPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(
				GridLayoutBuilder.withPlatformSpacing().columns(4).spacing(10, 5).build());

		Composite labels = new Composite(panel, SWT.NONE);
		labels.setLayout(
				GridLayoutBuilder.withPlatformSpacing().marginSize(0, 5).build());
		labels.setLayoutData(LayoutDataBuilder.create().span(1, 2).build());

		new Label(labels, SWT.NONE).setText("Hosts:");
		Label hintLabel = new Label(labels, SWT.NONE);
		hintLabel.setText("Connection Type:");
		hintLabel.setVisible(false);

		Composite memberAndButtonPane = new Composite(panel, SWT.NONE);
		memberAndButtonPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).span(3, 3).build());
		memberAndButtonPane.setLayout(
				GridLayoutBuilder.withPlatformSpacing().columns(3).spacing(10, 5).build());

		createHostsViewer(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(hostsViewer.getControl(), "SB_MULTI_SERVER_HOSTS_LIST");

		// Unlike the members viewer, the hosts viewer gets its providers, comparator and open
		// listener here after creation.
		hostsViewer.setContentProvider(new ArrayContentProvider());
		hostsViewer.setLabelProvider(new ServerLabelProvider(this));
		hostsViewer.setComparator(new ViewerComparator());
		hostsViewer.addOpenListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) hostsViewer.getSelection();
			if (selection.size() == 1) {
				editHost(selection);
			}
		});

		createAddHostButton(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(addHostButton, "SB_BTN_SHARDED_CLUSTER_HOST_ADD");
		createRemoveHostButton(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(removeHostButton, "SB_BTN_SHARDED_CLUSTER_HOST_REMOVE");
		createEditHostButton(memberAndButtonPane);
		AccessibilityUtil.addAccessibilityName2(editHostButton, "SB_BTN_SHARDED_CLUSTER_HOST_EDIT");

		return panel;
	}

	private void createHostsViewer(Composite parent) {
		hostsViewer = new ListViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		hostsViewer.getList().setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 3).build());
	}

	/**
	 * Creates a push button aligned to the top of its cell so the button column stays compact next
	 * to a tall list.
	 */
	private static Button createActionButton(Composite parent, String text, SelectionAdapter listener) {
		GridData buttonLayoutData = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).build();
		Button b = new Button(parent, SWT.PUSH);
		b.setLayoutData(buttonLayoutData);
		b.setText(text);
		b.addSelectionListener(listener);
		return b;
	}

	/**
	 * Wraps the operation in a listener that hands it the current selection of the given viewer.
	 */
	private Button createSelectionButton(Composite parent, String text, Consumer selectionOperator, ListViewer viewer) {
		return createActionButton(parent, text, new SelectionConsumerListener(this, viewer, selectionOperator));
	}

	private void createDiscoverButton(Composite parent) {
		discoverButton = createActionButton(parent, "&Discover", new OpenDialogListener(this));
	}

	private void createAddMemberButton(Composite parent) {
		addMemberButton = createActionButton(parent, "&Add...", new AddMemberListener(this));
	}

	private void createEditMemberButton(Composite parent) {
		editMemberButton = createSelectionButton(parent, "&Edit", (Consumer<IStructuredSelection>) selection -> {
			if (selection.size() == 1) {
				editMember(selection);
			}
		}, membersViewer);
	}

	private void createRemoveMemberButton(Composite parent) {
		// Removal matches by equality; addMember and addHost reject equal entries, so each
		// selected item removes one entry.
		removeMemberButton = createSelectionButton(parent, "&Remove", (Consumer<IStructuredSelection>) selection -> {
			if (!selection.isEmpty()) {
				members.removeAll(selection.toList());
				membersViewer.refresh();
			}
		}, membersViewer);
	}

	private void createEditHostButton(Composite parent) {
		editHostButton = createSelectionButton(parent, "&Edit", (Consumer<IStructuredSelection>) selection -> {
			if (selection.size() == 1) {
				editHost(selection);
			}
		}, hostsViewer);
	}

	private void createRemoveHostButton(Composite parent) {
		removeHostButton = createSelectionButton(parent, "&Remove", (Consumer<IStructuredSelection>) selection -> {
			if (!selection.isEmpty()) {
				hosts.removeAll(selection.toList());
				hostsViewer.refresh();
			}
		}, hostsViewer);
	}

	private void createAddHostButton(Composite parent) {
		// A selected host prefills the dialog as a template; otherwise an empty address is
		// offered. A duplicate is not added by addHost, but the viewer still refreshes and selects
		// the address.
		addHostButton = createSelectionButton(parent, "&Add...", (Consumer<IStructuredSelection>) selection -> {
			ServerAddressDialog serverAddressDialog = new ServerAddressDialog(getShell());
			serverAddressDialog.setTitle("Add New Host");
			if (!selection.isEmpty()) {
				serverAddressDialog.setServerAddress((ServerAddress2) selection.getFirstElement());
			}
			else {
				serverAddressDialog.setServerAddress(new ServerAddress2());
			}
			if (OK == serverAddressDialog.open()) {
				ServerAddress2 host = serverAddressDialog.getServerAddress();
				if (null != host) {
					addHost(host);
					hostsViewer.refresh();
					hostsViewer.setSelection(new StructuredSelection(host));
				}
			}
		}, hostsViewer);
	}

	/**
	 * Compares addresses by their text; an unchanged text does nothing. The new address is added
	 * before the original is removed, so a clash with another entry leaves the original in place
	 * and shows a message instead.
	 */
	private void editHost(IStructuredSelection selection) {

		ServerAddressDialog serverAddressDialog = new ServerAddressDialog(getShell());
		serverAddressDialog.setTitle("Edit Host");
		ServerAddress2 originalHost = (ServerAddress2) selection.getFirstElement();
		serverAddressDialog.setServerAddress(originalHost);
		int openResponse = serverAddressDialog.open();
		ServerAddress2 newHost = serverAddressDialog.getServerAddress();
		if (OK == openResponse) {
			if (!newHost.toString().equals(originalHost.toString())) {
				if (addHost(newHost)) {
					hosts.remove(originalHost);
				}
				else {
					MessageDialog.openInformation(getShell(), "Edit Host",
							String.format(
									"The server '%s' is in your list already. The edit was ignored.", newHost));
				}
				hostsViewer.refresh();
			}
		}
	}

	/**
	 * Same flow as editHost for replica set members; for example, changing "a:27017" to an
	 * existing "b:27017" keeps "a:27017" and reports the edit as ignored.
	 */
	private void editMember(IStructuredSelection selection) {
		ServerAddressDialog serverAddressDialog = new ServerAddressDialog(getShell());
		serverAddressDialog.setTitle("Edit Member");
		ServerAddress2 originalServerAddress = (ServerAddress2) selection.getFirstElement();
		serverAddressDialog.setServerAddress(originalServerAddress);
		int openResponse = serverAddressDialog.open();
		ServerAddress2 newServerAddress = serverAddressDialog.getServerAddress();
		if (OK == openResponse) {
			if (!newServerAddress.toString().equals(originalServerAddress.toString())) {
				if (addMember(newServerAddress)) {
					members.remove(originalServerAddress);
				}
				else {
					MessageDialog.openInformation(getShell(), "Edit Member",
							String.format(
									"The server '%s' is in your list already. The edit was ignored.", newServerAddress));
				}
				membersViewer.refresh();
			}
		}
	}

	private Composite createDnsPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(
				GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(10, 5).build());

		new Label(panel, SWT.NONE).setText("Server:");

		// The second argument is the hint text shown while the field is empty, which
		// populateFields leaves in place for an empty seedlist value.
		dnsSeedServerText = new FilterTextBox(panel, "test.example.com");
		dnsSeedServerText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		AccessibilityUtil.addAccessibilityName2(dnsSeedServerText, "CM_SERVER");

		// An invisible label occupies the first column so the explanation link sits under the text
		// field.
		Label notShow = new Label(panel, SWT.NONE);
		notShow.setVisible(false);

		Link link = new Link(panel, SWT.NONE);
		link.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		String explanation = String
				.format("Enter the MongoDB %s server name you want to use.",
						DocLinks.dnsSeedlistFormat.htmlAnchor("DNS Seedlist (mongo+srv connections)"));

		link.setText(explanation);
		link.addSelectionListener(new LinkLaunchListener(this));
		AccessibilityUtil.addAccessibilityName2(link, "CM_ENTER_THE_MONGODB_SERVER_NAME");
		return panel;
	}

	private Composite createReplicaReadPrefPanel(Composite parent) {
		// Assigns the field and returns the same composite, so the caller's assignment of the
		// result changes nothing.
		replicaReadPrefPanel = new Composite(parent, SWT.NONE);
		replicaReadPrefPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4)
				.margins(0, 0, 0, 0).build());

		replicaReadPrefPanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());

		SwtUtils.createSeparator(replicaReadPrefPanel, new Point(4, 1), new Point(0, 5));

		new Label(replicaReadPrefPanel, SWT.NONE).setText("Replica Set Name:");
		replicaSetNameText = new Text(replicaReadPrefPanel, SWT.BORDER);
		replicaSetNameText.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());
		AccessibilityUtil.addAccessibilityName2(replicaSetNameText, "CM_REPLICA_SET_NAME");

		// Read prefs
		new Label(replicaReadPrefPanel, SWT.NONE).setText("Read Preference:");

		Composite readPrefPanel = new Composite(replicaReadPrefPanel, SWT.NONE);
		readPrefPanel.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());
		readPrefPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).spacing(10, 5).marginSize(0, 0).build());

		replicaReadPrefCombo = new EnumCombo(readPrefPanel, Arrays.asList(ReadPreferenceMode.values()), ReadPreferenceMode.DEFAULT,
				(Function<ReadPreferenceMode, String>) ReadPreferenceMode::toString);

		replicaReadPrefCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
		replicaReadPrefCombo.setData("prevSelection", replicaReadPrefCombo.getSelectedValue());
		AccessibilityUtil.addAccessibilityName2(replicaReadPrefCombo, "CM_DROPDOWN_READ_PREFERENCE");

		// read prefs tags
		createReadPrefTagsPanel(replicaReadPrefPanel, replicaReadPrefCombo, replicaSetTags);
		return replicaReadPrefPanel;
	}

	private Composite createShardedReadPrefPanel(Composite parent) {
		shardedReadPrefPanel = new Composite(parent, SWT.NONE);
		shardedReadPrefPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4)
				.margins(0, 0, 0, 0).build());

		shardedReadPrefPanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());
		SwtUtils.createSeparator(shardedReadPrefPanel, new Point(4, 1), new Point(0, 5));

		new Label(shardedReadPrefPanel, SWT.NONE).setText("Read Preference:");

		Composite readPrefPanel = new Composite(shardedReadPrefPanel, SWT.NONE);
		readPrefPanel.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());
		readPrefPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).spacing(10, 5).marginSize(0, 0).build());

		createShardedReadPrefCombo(readPrefPanel);
		AccessibilityUtil.addAccessibilityName2(shardedReadPrefCombo, "CM_DROPDOWN_READ_PREFERENCE");

		// read prefs tags
		createReadPrefTagsPanel(shardedReadPrefPanel, shardedReadPrefCombo, shardedTags);

		return shardedReadPrefPanel;
	}

	private void createShardedReadPrefCombo(Composite readPrefPanel) {
		// read prefs
		shardedReadPrefCombo = new EnumCombo(readPrefPanel, Arrays.asList(ReadPreferenceMode.values()), ReadPreferenceMode.DEFAULT,
				(Function<ReadPreferenceMode, String>) ReadPreferenceMode::toString);

		shardedReadPrefCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
		shardedReadPrefCombo.setData("prevSelection", shardedReadPrefCombo.getSelectedValue());
	}

	/**
	 * The combo is created last but sits inside the nested read preference composite, so the rows
	 * still show as replica set name, read preference and SRV service name.
	 */
	private Composite createDnsReadPrefPanel(Composite parent) {
		dnsReadPrefPanel = new Composite(parent, SWT.NONE);
		dnsReadPrefPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4)
				.margins(0, 0, 0, 0).build());

		dnsReadPrefPanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());
		SwtUtils.createSeparator(dnsReadPrefPanel, new Point(4, 1), new Point(0, 5));

		new Label(dnsReadPrefPanel, SWT.NONE).setText("Replica Set Name:");
		dnsReplicaSetNameText = new Text(dnsReadPrefPanel, SWT.BORDER);
		dnsReplicaSetNameText.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());
		AccessibilityUtil.addAccessibilityName2(dnsReplicaSetNameText, "CM_REPLICA_SET_NAME");

		new Label(dnsReadPrefPanel, SWT.NONE).setText("Read Preference:");

		Composite readPrefPanel = new Composite(dnsReadPrefPanel, SWT.NONE);
		readPrefPanel.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());
		readPrefPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).spacing(10, 5).marginSize(0, 0).build());

		new Label(dnsReadPrefPanel, SWT.NONE).setText("SRV Service Name (optional):");

		srvServiceNameText = new Text(dnsReadPrefPanel, SWT.BORDER);
		srvServiceNameText.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());
		AccessibilityUtil.addAccessibilityName2(srvServiceNameText, "SRV_SERVICE_NAME_OPTIONAL");
		// read prefs
		dnsReadPrefCombo = new EnumCombo(readPrefPanel, Arrays.asList(ReadPreferenceMode.values()), ReadPreferenceMode.DEFAULT,
				(Function<ReadPreferenceMode, String>) ReadPreferenceMode::toString);

		dnsReadPrefCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
		dnsReadPrefCombo.setData("prevSelection", dnsReadPrefCombo.getSelectedValue());
		AccessibilityUtil.addAccessibilityName2(dnsReadPrefCombo, "CM_DROPDOWN_READ_PREFERENCE");

		// read prefs tags
		createReadPrefTagsPanel(dnsReadPrefPanel, dnsReadPrefCombo, dnsTags);
		return dnsReadPrefPanel;
	}

	/**
	 * Builds the tags editor for one read preference combo and its live tag list; every button and
	 * the double-click edit change that list in place and refresh the viewer.
	 */
	private void createReadPrefTagsPanel(Composite readPrefPanel, EnumCombo readPrefCombo, List<TagSet> tagsList) {

		Composite readPrefTagsPanel = new Composite(readPrefPanel, SWT.NONE);

		readPrefTagsPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).build());

		// layout to the new line
		readPrefTagsPanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());
		// show only the tags editor panel for non Primary modes
		readPrefTagsPanel.setVisible(readPrefCombo.getSelectedValue() != ReadPreferenceMode.PRIMARY);

		readPrefCombo.addChangeListener((Consumer<ReadPreferenceMode>) v -> readPrefTagsPanel
				.setVisible(readPrefCombo.getSelectedValue() != ReadPreferenceMode.PRIMARY));

		// create label for tag
		new Label(readPrefTagsPanel, SWT.NONE).setText("Read Preference Tags:");
		Composite membersAndButtonPane = new Composite(readPrefTagsPanel, SWT.NONE);
		membersAndButtonPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).span(3, 4).build());
		membersAndButtonPane.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).spacing(10, 5).build());

		final ListViewer readPrefTagsViewer = new ListViewer(membersAndButtonPane, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		readPrefTagsViewer.getList().setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 4).build());
		readPrefTagsViewer.setLabelProvider(new TagSetLabelProvider(this));
		readPrefTagsViewer.setContentProvider(new ArrayContentProvider());
		readPrefTagsViewer.setInput(tagsList);
		readPrefTagsViewer.addOpenListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) readPrefTagsViewer.getSelection();
			if (selection.size() != 1) {
				return;
			}
			// Guards the cast, since ArrayContentProvider offers whatever elements the list holds.
			if (!(selection.getFirstElement() instanceof TagSet)) {
				return;
			}
			if (editTagSet((TagSet) selection.getFirstElement(), tagsList)) {
				readPrefTagsViewer.refresh();
			}
		});

		Button addTagsButton = new Button(membersAndButtonPane, SWT.PUSH);
		addTagsButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).build());
		addTagsButton.setText("&Add...");
		addTagsButton.addSelectionListener(new CollectionTabBase(this, tagsList, readPrefTagsViewer));

		Button removeTagsButton = new Button(membersAndButtonPane, SWT.PUSH);
		removeTagsButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).build());
		removeTagsButton.setText("&Remove");
		removeTagsButton.addSelectionListener(new RemoveFromListListener(this, readPrefTagsViewer, tagsList));

		Button moveUpButton = new Button(membersAndButtonPane, SWT.PUSH);
		moveUpButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).build());
		moveUpButton.setText("Move &Up");
		moveUpButton.addSelectionListener(new MoveUpListener(this, readPrefTagsViewer, tagsList));

		Button moveDownButton = new Button(membersAndButtonPane, SWT.PUSH);
		moveDownButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).build());
		moveDownButton.setText("Move &Down");
		moveDownButton.addSelectionListener(new MoveDownListener(this, readPrefTagsViewer, tagsList));
	}

	/**
	 * Returns true only when the list changed. A null existing set adds a new one; otherwise the
	 * old set is replaced at its index so order is kept. A result equal to any set already
	 * present, including the unedited one, is rejected, so confirming without changes returns
	 * false.
	 */
	boolean editTagSet(TagSet existingTagSet, List<TagSet> tagSetList) {
		List<Tag> newTags = new ArrayList<>();
		if (existingTagSet != null) {
			existingTagSet.iterator().forEachRemaining(newTags::add);
		}
		TagsDialog tagsDialog = new TagsDialog(getShell(), newTags);
		tagsDialog.setTitle("Edit Preference Tags");
		if (Window.OK == tagsDialog.open()) {
			TagSet newTagSet = new TagSet(tagsDialog.getTags());
			//check for duplicates
			if (tagSetList.contains(newTagSet)) {
				return false;
			}
			//new
			if (existingTagSet == null) {
				tagSetList.add(newTagSet);
			}
			//update
			else {
				int index = tagSetList.indexOf(existingTagSet);
				if (index < 0) {
					return false;
				}
				tagSetList.remove(index);
				tagSetList.add(index, newTagSet);
			}
			return true;
		}
		return false;
	}

	public boolean isColorChanged() {
		return colorChanged;
	}

	/**
	 * Rejects an equal member and sorts after each addition so the list stays in natural order;
	 * returning false lets editMember report the clash.
	 */
	final boolean addMember(ServerAddress2 member) {
		if (members.contains(member)) {
			return false;
		}
		else {
			// sort the list every time a new member is added
			members.add(member);
			Collections.sort(members);

			return true;
		}
	}

	/**
	 * Same rules as addMember for the sharded cluster hosts.
	 */
	private boolean addHost(ServerAddress2 host) {
		if (hosts.contains(host)) {
			return false;
		}
		else {
			// sort the list every time a new member is added
			hosts.add(host);
			Collections.sort(hosts);

			return true;
		}
	}

	/**
	 * Builds three proxy radio buttons followed by the protocol, host and port inputs used only by
	 * the custom option, plus an info icon and a note shown together with it.
	 */
	private Composite createProxyTab(Composite parent) {
		Composite proxyPanel = new Composite(parent, SWT.NONE);
		proxyPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4)
				.marginSize(10, 10).spacing(10, 5)
				.margins(0, 0, 0, 0).build());

		Label connectUsingLabel = new Label(proxyPanel, SWT.NONE);
		connectUsingLabel.setText("Connect using:");
		connectUsingLabel.setLayoutData(LayoutDataBuilder.create().span(4, 1).indent(0, 3).build());

		// The separator should depend of the platform's newline
		final int newLine = (Platform2.isMac() ? 32 : 10);

		directProxyButton = new Button(proxyPanel, SWT.RADIO);
		directProxyButton.setLayoutData(LayoutDataBuilder.create().span(4, 1).indent(0, 4).build());
		directProxyButton.setText("Direct/No proxy");
		directProxyButton.setToolTipText("If selected, connections to this server will be established directly.");
		directProxyButton.addSelectionListener(new ProxyFieldsListener(this));

		appDefaultProxyButton = new Button(proxyPanel, SWT.RADIO);
		appDefaultProxyButton.setLayoutData(LayoutDataBuilder.create().span(4, 1).indent(0, 4).build());
		appDefaultProxyButton.setText("Application default proxy (see Network tab in "
				+ (Platform2.isMac() ? AppInfo.getName() : "Edit") + " \u2192 Preferences...)");
		appDefaultProxyButton.setToolTipText(
				"If selected, connections to this server will be established through" + (char) newLine
						+ "the proxy, configured globally for the application. If it's not set,"
						+ (char) newLine + "connections will be established directly.");
		appDefaultProxyButton.addSelectionListener(new AppDefaultProxyListener(this));

		customProxyButton = new Button(proxyPanel, SWT.RADIO);
		customProxyButton.setLayoutData(LayoutDataBuilder.create().span(4, 1).indent(0, 4).build());
		customProxyButton.setText("Custom proxy");
		customProxyButton.setToolTipText(
				"If selected, connections to this server will be established through" + (char) newLine
						+ "the specified HTTP proxy.");

		customProxyButton.addSelectionListener(new CustomProxyListener(this));

		Label protocolLabel = new Label(proxyPanel, SWT.NONE);
		protocolLabel.setText("Protocol:");
		protocolLabel.setLayoutData(LayoutDataBuilder.create().indent(15, 4).build());

		proxyProtocolCombo = (Combo) WidgetFactory2.comboFactory.createWidget(proxyPanel);
		proxyProtocolCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).span(3, 1).build());
		// readInputs maps these two labels back to protocols by exact text, so the item texts must
		// stay in step with its switch.
		proxyProtocolCombo.setItems(new String[]{"HTTP", "SOCKS"});

		Label proxyHostLabel = new Label(proxyPanel, SWT.NONE);
		proxyHostLabel.setText("Host name or address:");
		proxyHostLabel.setLayoutData(LayoutDataBuilder.create().indent(15, 5).build());

		proxyHostText = (Text) WidgetFactory2.textFactory.createWidget(proxyPanel);
		proxyHostText.setLayoutData(LayoutDataBuilder.create().indent(0, 3).grab(true, false).build());

		Label proxyPortLabel = new Label(proxyPanel, SWT.NONE);
		proxyPortLabel.setText("Port:");
		proxyPortLabel.setLayoutData(LayoutDataBuilder.create().indent(0, 5).build());

		proxyPortText = (Text) WidgetFactory2.textFactory.createWidget(proxyPanel);
		proxyPortText.setLayoutData(LayoutDataBuilder.create().indent(0, 3).build());
		// Five characters are enough for any port up to 65535.
		proxyPortText.setTextLimit(5);

		// A second listener on the custom button; both run on each selection.
		customProxyButton.addSelectionListener(new OwnerRefreshListener(this));

		proxyWarningLabel = new DialogLabel(this, proxyPanel, SWT.NONE);
		proxyWarningLabel.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.END, SWT.CENTER).grab(false, false).span(1, 1).build());

		proxyWarningLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));

		proxyWarningLabel.setVisible(false);

		proxyNoteLabel = new DialogLabel(this, proxyPanel, SWT.WRAP);
		// Keeps the note's original foreground color in the field.
		proxyNoteColor = proxyNoteLabel.getForeground();

		proxyNoteLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());

		return proxyPanel;
	}

	/**
	 * Protocol, host, port, the info icon and the HTTP note all follow the custom proxy radio
	 * button.
	 */
	final void updateProxyFields() {

		boolean selected = customProxyButton.getSelection();

		proxyProtocolCombo.setEnabled(selected);
		proxyHostText.setEnabled(selected);
		proxyPortText.setEnabled(selected);
		proxyWarningLabel.setVisible(selected);
		proxyNoteLabel.setVisible(selected);
	}

	/**
	 * Reads historyOptions while building, so it must be loaded before the dialog area is created;
	 * the button fields are wrapped in Optionals only after the listeners are attached.
	 */
	private Composite createHistoryTab(Composite parent) {

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(5, 9).marginSize(10, 10)
				.margins(0, 0, 0, 0).build());

		Button defaultHistoryButton0 = new Button(panel, SWT.RADIO);
		defaultHistoryButton0.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
		defaultHistoryButton0.setText("Use the global default");

		Button enabledHistoryButton0 = new Button(panel, SWT.RADIO);
		enabledHistoryButton0.setLayoutData(LayoutDataBuilder.create().build());
		enabledHistoryButton0.setText("Always enable history for this connection");

		historyOptionsPanel = new Composite(panel, SWT.NONE);
		// The 20-pixel left margin indents the two recording check boxes under the "Always enable"
		// option.
		historyOptionsPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(20, 0, 0, 0).build());
		recordDeleteButton = new Button(historyOptionsPanel, SWT.CHECK);
		recordDeleteButton.setText("Record document deletion");
		recordUpdateButton = new Button(historyOptionsPanel, SWT.CHECK);
		recordUpdateButton.setText("Record document update");

		Button disabledHistoryButton0 = new Button(panel, SWT.RADIO);
		disabledHistoryButton0.setLayoutData(LayoutDataBuilder.create().build());
		disabledHistoryButton0.setText("Never enable history for this connection");

		disabledHistoryButton0.addSelectionListener(new AuthToggleListener(this, disabledHistoryButton0));
		defaultHistoryButton0.addSelectionListener(new ModeRadioListener(this, defaultHistoryButton0));
		enabledHistoryButton0.addSelectionListener(new ReplicaSetSelectionListener(this, enabledHistoryButton0));
		recordDeleteButton.addSelectionListener(new ModeToggleListener(this));
		recordUpdateButton.addSelectionListener(new PreferenceCheckListener(this));

		recordDeleteButton.setSelection(historyOptions.isDeleteEnabled());
		recordUpdateButton.setSelection(historyOptions.isUpdateEnabled());
		// The recording options can be changed only while history is explicitly enabled.
		SwtUtils.setEnabledRecursive(historyOptionsPanel, historyOptions.isEnabled());
		defaultHistoryButton = Optional.of(defaultHistoryButton0);
		enabledHistoryButton = Optional.of(enabledHistoryButton0);
		disabledHistoryButton = Optional.of(disabledHistoryButton0);

		return panel;
	}

	/**
	 * True when there is no history tab. Otherwise "always enable" with neither deletion nor
	 * update recording is rejected, which disables Save; for example choosing it with both boxes
	 * cleared blocks saving until one is checked.
	 */
	private boolean isHistoryValid() {
		if (enabledHistoryButton.isEmpty() || SwtUtils.anyDisposed(new Widget[0])) {
			return true;
		}
		else {
			return !(enabledHistoryButton.map(b -> b.getSelection()).orElse(false).booleanValue()
					&& !historyOptions.isDeleteEnabled() && !historyOptions.isUpdateEnabled());
		}
	}

	/**
	 * Each setting row uses four columns: label, a text field spanning two, and a help toolbar.
	 */
	private Composite createAdvancedTab(Composite parent) {

		Composite mainArea = new Composite(parent, SWT.NONE);
		mainArea.setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).spacing(5, 9).marginSize(10, 10)
				.margins(0, 0, 0, 0).build());

		Label mainTitleLabel = new Label(mainArea, SWT.NONE);
		mainTitleLabel.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_TITLE_FONT,
				Display.getDefault()));
		mainTitleLabel.setLayoutData(LayoutDataBuilder.create().span(4, 1).build());
		mainTitleLabel.setText("Advanced connection settings");

		Label maxIdleTimeLabel = new Label(mainArea, SWT.NONE);
		maxIdleTimeLabel.setText("Max. connection idle time (in ms):");

		maxIdleTimeText = (Text) WidgetFactory2.textFactory.createWidget(mainArea);
		maxIdleTimeText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());

		SwtUtils.createToolBar(mainArea, "Sets the maximum idle time (in milliseconds) for a connection. In some configurations, the connection could be dropped by a firewall or a load balancer. Using a value of 60000 ms (60 seconds) may ensure that the connection is kept open.\n\nThe default value is '0' and represents 'unlimited' idle time.\n\nProvided value of w can either be an integer or a string");

		Label maxPoolSizeLabel = new Label(mainArea, SWT.NONE);
		maxPoolSizeLabel.setText("Max. connection pool size (0 for default):");

		maxPoolSizeText = (Text) WidgetFactory2.textFactory.createWidget(mainArea);
		maxPoolSizeText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		SwtUtils.createToolBar(mainArea,
				"Sets the maximum connection pool size for a connection.");

		Label serverSelectionTimeoutLabel = new Label(mainArea, SWT.NONE);
		serverSelectionTimeoutLabel.setText("Server selection timeout (in ms):");

		serverSelectionTimeoutText = (Text) WidgetFactory2.textFactory.createWidget(mainArea);
		serverSelectionTimeoutText
				.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		SwtUtils.createToolBar(mainArea,
				"Sets the server selection timeout in milliseconds, which defines how long " + AppInfo.getName()
						+ " will wait for server selection to succeed before throwing an exception." + "\n\n"
						+ "Default is 30000. A value of 0 means that it will timeout immediately if no server is available. A negative value means to wait indefinitely.");

		Label socketTimeoutLabel = new Label(mainArea, SWT.NONE);
		socketTimeoutLabel.setText("Socket timeout (in ms):");

		socketTimeoutText = (Text) WidgetFactory2.textFactory.createWidget(mainArea);
		socketTimeoutText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		SwtUtils.createToolBar(mainArea,
				"Sets the socket timeout in milliseconds. It is used for I/O socket read and write operations Socket.setSoTimeout(int)" + "\n\n"
						+ AppInfo.getName() + " default is 10 minutes (600 000 milliseconds)."
						+ "\n\n"
						+ "A value of 0 means no timeout.");

		Label connectTimeoutLabel = new Label(mainArea, SWT.NONE);
		connectTimeoutLabel.setText("Connect timeout (in ms):");

		connectTimeoutText = (Text) WidgetFactory2.textFactory.createWidget(mainArea);
		connectTimeoutText
				.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		SwtUtils.createToolBar(mainArea,
				"Sets the connection timeout in milliseconds. A value of 0 means no timeout. It is used solely when establishing a new connection.\n\n"
						+ "Default is 10000.");

		Label lblAppName = new Label(mainArea, SWT.NONE);
		lblAppName.setText("Application name:");

		appNameText = (Text) WidgetFactory2.textFactory.createWidget(mainArea);
		appNameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		SwtUtils.createToolBar(mainArea,
				"Sets the application name property for this connection. A blank value means \"Query Workbench\" will be used.");

		Composite appNamePanel = new Composite(mainArea, SWT.NONE);
		appNamePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(false).columns(2).build());
		appNamePanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());

		retryWritesButton = new Button(appNamePanel, SWT.CHECK);
		retryWritesButton.setText("Enable Retry Writes ( --retryWrites )");

		SwtUtils.createToolBar(appNamePanel,
				"Retryable writes allow MongoDB drivers to automatically retry certain write operations a single time if they encounter network errors, or if they cannot find a healthy primary in the replica sets or sharded cluster.");

		Composite appLoadBalancingPanel = new Composite(mainArea, SWT.NONE);
		appLoadBalancingPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(false).columns(2).build());
		appLoadBalancingPanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());

		loadBalancedButton = new Button(appLoadBalancingPanel, SWT.CHECK);
		loadBalancedButton.setText("Enable Load Balanced ( --isLoadBalanced )");

		SwtUtils.createToolBar(appLoadBalancingPanel,
				"Load Balanced allow MongoDB drivers to use Load Balanced Option when applicable ");

		SwtUtils.createSeparator(mainArea, new Point(4, 1), new Point(0, 5));

		createWriteConcernPanel(mainArea);

		SwtUtils.createSeparator(mainArea, new Point(4, 1), new Point(0, 5));

		Composite pageSizePanel = new Composite(mainArea, SWT.NONE);
		pageSizePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 5).spacing(10, 9).columns(2).build());
		pageSizePanel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());

		Label pageSizeTitle = new Label(pageSizePanel, SWT.NONE);
		pageSizeTitle.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_TITLE_FONT,
				Display.getDefault()));
		pageSizeTitle.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
		pageSizeTitle.setText("Default results page size");

		Label pageSizeLabel = new Label(pageSizePanel, SWT.NONE);
		pageSizeLabel.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
		pageSizeLabel.setText("Initial page size when showing result documents:");

		globalPageSizeButton = new Button(pageSizePanel, SWT.RADIO);
		globalPageSizeButton.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
		globalPageSizeButton.setText("Use global setting");
		globalPageSizeButton.addSelectionListener(new DisableButtonListener(this));

		customPageSizeButton = new Button(pageSizePanel, SWT.RADIO);
		customPageSizeButton.setLayoutData(LayoutDataBuilder.create().build());
		customPageSizeButton.setText("Use the following value");
		customPageSizeButton.addSelectionListener(new ManualEnableListener(this));

		pageSizeText = (Text) WidgetFactory2.textFactory.createWidget(pageSizePanel);
		// The text is indented 15 pixels so it lines up under the custom page size radio button.
		pageSizeText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.END).grab(true, false).indent(15, -1).build());
		return mainArea;
	}

	/**
	 * W is an editable drop-down so a number or a tag name can be typed besides the presets; the
	 * journal combo's first item means that no journal option is set.
	 */
	private void createWriteConcernPanel(Composite mainArea) {

		Label writeConcernTitle = new Label(mainArea, SWT.NONE);
		writeConcernTitle.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_TITLE_FONT,
				Display.getDefault()));
		writeConcernTitle.setLayoutData(LayoutDataBuilder.create().span(4, 1).build());
		writeConcernTitle.setText("Write concern options");

		new Label(mainArea, SWT.NONE).setText("W:");

		writeConcernCombo = new Combo(mainArea, SWT.DROP_DOWN);
		writeConcernCombo.setLayoutData(
				LayoutDataBuilder.create().span(2, 1).build());

		populateWriteConcerns();

		SwtUtils.createToolBar(mainArea,
				"Write concern describes the level of acknowledgment requested from MongoDB for write operations to a standalone mongod or to replica sets or to sharded clusters.\n\n"
						+ "The w option requests acknowledgment that the write operation has propagated to a specified number of mongod instances or to mongod instances with specified tag.\n\n"
						+ "Default value for w is null. Write operations that use this write concern will wait for acknowledgement, using the default write concern configured on the server.");

		new Label(mainArea, SWT.NONE).setText("Wtimeout (in ms):");

		serverSelectionTimeoutText2 = (Text) WidgetFactory2.textFactory.createWidget(mainArea);
		serverSelectionTimeoutText2.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

		SwtUtils.createToolBar(mainArea, "This option specifies a time limit, in milliseconds, for the write concern. wtimeout is only applicable for w values greater than 1.");

		new Label(mainArea, SWT.NONE).setText("Journal:");

		journalCombo = (Combo) WidgetFactory2.comboFactory.createWidget(mainArea);
		journalCombo.setLayoutData(
				LayoutDataBuilder.create().span(2, 1).build());

		SwtUtils.createToolBar(mainArea, "The j option requests acknowledgment from MongoDB that the write operation has been written to the on-disk journal.");

		journalCombo.setItems(new String[]{"select", "true", "false"});
		journalCombo.select(0);

	}

	/**
	 * A LinkedHashMap keeps the preset labels in insertion order, so "default" is the first item
	 * and is selected initially.
	 */
	private void populateWriteConcerns() {
		writeConcernMap = new LinkedHashMap<>();
		writeConcernMap.put("default", WriteConcern.ACKNOWLEDGED);
		writeConcernMap.put("majority", WriteConcern.MAJORITY);
		writeConcernMap.put("0", WriteConcern.UNACKNOWLEDGED);
		writeConcernMap.put("1", WriteConcern.W1);
		writeConcernMap.put("2", WriteConcern.W2);
		writeConcernMap.put("3", WriteConcern.W3);
		writeConcernCombo.setItems(writeConcernMap.keySet().toArray(new String[0]));
		writeConcernCombo.select(0);
	}

	/**
	 * makes the OK and Test Connection buttons enabled
	 *
	 * @param enable
	 *            if true buttons are enabled when fields are valid else buttons are set disabled
	 */
	protected void setButtonsEnabled(boolean enable) {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (!SwtUtils.isWidgetDisposedOrNull(okButton)) {
			okButton.setEnabled(canSave() && enable);
		}

		// Test Connection Button
		if (!SwtUtils.isWidgetDisposedOrNull(testConnectionButton)) {
			testConnectionButton.setEnabled(enable);
		}
	}

	/**
	 * sets the dialog members to the given connection members
	 */
	public void setConnectionFrom(Connection3 connection) {
		if (null != connection) {
			members.clear();
			members.addAll(connection.getServers());
			Collections.sort(members);
			membersViewer.refresh(true);
		}
	}

	/**
	 * Writes the replica set name into the field only when the connection reports one; readInputs
	 * picks it up on save.
	 */
	public void setReplicaSetNameFrom(Connection3 connection) {
		if (connection != null && connection.getRequiredReplicaSetName2() != null) {
			replicaSetNameText.setText(connection.getRequiredReplicaSetName2());
		}
	}

	/**
	 * @param status
	 *            if true then the UI elements related to members are enabled, otherwise set disabled
	 */
	final void setMembersEnabled(boolean status) {
		// Each control is updated only while alive, since this can run after parts of the dialog
		// are disposed.
		if (SwtUtils.isWidgetAlive(membersViewer.getList()))
			membersViewer.getList().setEnabled(status);
		if (SwtUtils.isWidgetAlive(addMemberButton))
			addMemberButton.setEnabled(status);
		if (SwtUtils.isWidgetAlive(removeMemberButton))
			removeMemberButton.setEnabled(status);
		if (SwtUtils.isWidgetAlive(discoverButton))
			discoverButton.setEnabled(status);
	}

	public void setDialogTitle(String windowTitle) {
		this.setTitle(windowTitle);
	}

	/**
	 * Shows the exception through the shared error dialog under the title "Error".
	 */
	protected void showError(Exception e) {
		MessageDialogs.showError(getShell(), "Error", e);
	}

	protected ConnectionDialogFactory createDialogFactory() {
		return new ConnectionDialogFactory(getShell());
	}

	/**
	 * Raw Supplier whose result okPressed casts to Boolean; pass null to save without
	 * confirmation.
	 */
	public void setConfirmGate(Supplier confirmGate) {
		this.confirmGate = confirmGate;
	}

	@Override
	public List<ShareableResource> getFolders() {
		return this.folders;
	}
}
