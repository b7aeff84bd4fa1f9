/*
 * Models one entry in a tree of connections and connection groups. Each entry carries a name,
 * server list, user name, encrypted password, proxy fields and SSH tunnel settings. Static helpers
 * resolve aliases through per-store ElementPreferences, walk parent-id chains into root-first
 * paths, turn access times into relative text, and prompt for missing credentials in SWT dialogs.
 * Unless markCredentialsLocal was called, user name and password reads prefer LocalCredentialStore
 * values keyed by the id string, and the fields act as fallback. Instances round-trip through
 * XStream XML, while the last-access time lives in ConnectionLocalInfo under the id. Subclasses
 * supply getKindLabel and openConnection.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.net.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.eldanex.gui.credentials.manager.SshCredentials;
import t3.eldanex.gui.credential.SshCredential;
import app.model.Resource2;
import app.model.FolderKey;
import app.model.ShareableResource;
import app.utils.CollectionProvider;
import app.utils.FeatureFlags;
import app.utils.TextUtils2;
import app.utils.XStreamFactory;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ServerDescriptionException;
import t3.utils.crypto.EncryptionManager;
import t3.utils.ai.passwords.ConnectionRegistry;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.gui.dialogs.AuthPromptType;
import t3.utils.gui.dialogs.CredentialsDialog;
import t3.utils.gui.dialogs.SshAuthenticationDialog;
import t3.utils.proxy.ConnectionProxy;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;
import app.utils.ssh.ConnectionInfo;
import app.utils.ssh.SshCredentialContainer;
import app.utils.ssh.SshSettings;
import t3.utils.time.TimeUtils;

/**
 * Group entries and leaf connections share this type; isGroup tells them apart, and parent ids
 * link them into the tree.
 */
public abstract class Connection2 extends Resource2 implements CollectionProvider, ConnectionInfo {
	private static final String LEGACY_VERSION = "1.0.0";
	private static final String CURRENT_VERSION = "1.0.1";


	/**
	 * While false, getUsername and getPassword first consult LocalCredentialStore; once
	 * markCredentialsLocal sets it, both return the fields directly.
	 */
	protected boolean credentialsLocal = false;
	/**
	 * Set by setPending and reset by clearPendingRefresh; only the flag is kept here.
	 */
	protected boolean pendingRefresh = false;
	protected ConnectionProvider kind = ConnectionProvider.DEFAULT;
	private boolean group = false;
	private String name = "";
	String username = "";
	/**
	 * Fallback value for getPassword; a non-empty local-store password for the same id takes
	 * precedence over it.
	 */
	EncryptedString password = new EncryptedString();
	private boolean savePassword = false;

	/**
	 * In-memory time exposed as getModifiedAt, separate from the lastAccessed property that
	 * storeLastAccessed writes to ConnectionLocalInfo.
	 */
	Instant lastAccessed = null;

	/**
	 * Returned and set by getModifiedBy and setModifiedBy.
	 */
	String alias;
	/**
	 * Read through getSshCredentials, which stamps the lookup key on every access.
	 */
	SshSettings  sshCredentials = new SshSettings();

	private ProxyType proxyType = defaultProxyType();
	private ProxyProtocol proxyAuth = ProxyProtocol.NONE;

	private String xmlSource = "";
	private String proxyHost = "";
	private int proxyPort = 0;

	/**
	 * Holds ServerAddress2 entries; setServers always replaces it with an unmodifiable copy
	 * without nulls.
	 */
	private List servers = Collections.emptyList();

	protected Connection2() {
		setLocalId(UUID.randomUUID());
	}

	/**
	 * Sets the id first, then the remaining fields; storeLastAccessed with null removes any stored
	 * time rather than leaving an old one.
	 */
	protected Connection2(UUID id, String description, String user, EncryptedString password, boolean savePassword, Instant lastAccessed) {
		setLocalId(id);
		setName(description);
		setUsername(user);
		setPassword(password);
		setSavePassword(savePassword);
		storeLastAccessed(lastAccessed);
	}

	public static ProxyType defaultProxyType() {
		return ProxyType.DEFAULT;
	}

	/**
	 * Every alias lookup uses the preferences of the store named in the resource metadata, so the
	 * same alias can resolve differently per store.
	 */
	private static ElementPreferences resolverFor(ShareableResource connection) {
		return ElementPreferences.forUser(connection.getMetadata().getStoreId());
	}

	/**
	 * Pairs the alias with its resolved path in a styled label; the path is null when the
	 * connection or alias is null.
	 */
	public static StyledString styledValue(Connection2 connection, String aliasName) {
		return TextUtils2.styledLabel(aliasName, resolvePath(connection, aliasName));
	}

	public static StyledString styledValue(ShareableResource connection, String aliasName) {
		return TextUtils2.styledLabel(aliasName, resolvePath(connection, aliasName));
	}

	public static StyledString styledLookup(Connection2 sharedConnection, String kind, String aliasName) {
		return TextUtils2.styledLabel(aliasName, lookupInGroups(sharedConnection, kind, aliasName));
	}

	public static StyledString styledLookup(ShareableResource con, String kind, String aliasName) {
		return TextUtils2.styledLabel(aliasName, lookupInGroups(con, kind, aliasName));
	}

	/**
	 * Connection2 overloads unwrap the connection's resource, mapping a null connection to null,
	 * and delegate to the ShareableResource form.
	 */
	public static String lookupInGroups(Connection2 con, String prefix, String alias) {
		return lookupInGroups(con == null ? null : con.getResource(), prefix, alias);
	}

	/**
	 * Any null argument short-circuits to null before preferences are touched.
	 */
	public static String lookupInGroups(ShareableResource con, String prefix, String alias) {
		if(con == null || prefix == null || alias == null) {
			return null;
		}

		ElementPreferences resolver = resolverFor(con);

		// Collections are searched before views, so an alias defined under both resolves to the
		// collection path.
		String path = resolver.getAlias(prefix, "$Collections", alias);
		if (path == null)
			path = resolver.getAlias(prefix, "$Views", alias);

		return path;
	}

	/**
	 * Same null handling as lookupInGroups, but only one parent category is searched, chosen from
	 * the node kind.
	 */
	public static String lookupByKind(Connection2 con, String kind, String alias, NodeKind nodeKind) {
		return lookupByKind(con == null ? null : con.getResource(), kind, alias, nodeKind);
	}

	public static String lookupByKind(ShareableResource con, String kind, String alias, NodeKind nodeKind) {
		if(con == null || kind == null || alias == null) {
			return null;
		}

		ElementPreferences resolver = resolverFor(con);
		// Buckets and views get their own parent; every other kind, including a null node kind,
		// falls back to collections.
		String parent = "$Collections";
		if (NodeKind.BUCKET.equals(nodeKind)) {
			parent = "$Buckets";
		} else if (NodeKind.VIEW.equals(nodeKind)) {
			parent = "$Views";
		}

		return resolver.getAlias(kind, parent, alias);
	}

	public static String resolvePath(Connection2 con, String path) {
		return resolvePath(con == null ? null : con.getResource(), path);
	}

	/**
	 * Resolves a whole path rather than a kind/parent/alias triple; null connection or path gives
	 * null.
	 */
	public static String resolvePath(ShareableResource con, String path) {
		if(con == null || path == null) {
			return null;
		}

		ElementPreferences resolver = resolverFor(con);

		return resolver.getAlias(path);
	}

	public static String resolveCanonicalPath(Connection2 con, String path) {
		return resolveCanonicalPath(con == null ? null : con.getResource(), path);
	}

	/**
	 * Uses getAnnotation instead of getAlias, giving the canonical form of a path instead of its
	 * alias.
	 */
	public static String resolveCanonicalPath(ShareableResource con, String path) {
		if(con == null || path == null) {
			return null;
		}

		ElementPreferences resolver = resolverFor(con);

		return resolver.getAnnotation(path);
	}

	public static String lookupCanonicalInGroups(Connection2 con, String kind, String alias) {
		return lookupCanonicalInGroups(con == null ? null : con.getResource(), kind, alias);
	}

	/**
	 * Canonical counterpart of lookupInGroups with the same collections-then-views order.
	 */
	public static String lookupCanonicalInGroups(ShareableResource con, String kind, String alias) {
		if (con == null || kind == null || alias == null) {
			return null;
		}

		ElementPreferences resolver = resolverFor(con);

		String path = resolver.getAnnotation(kind, "$Collections", alias);
		if (path == null)
			path = resolver.getAnnotation(kind, "$Views", alias);

		return path;
	}

	public static String lookupByKindCanonical(Connection2 con, String kind, String alias, NodeKind nodeKind) {
		return lookupByKindCanonical(con == null ? null : con.getResource(), kind, alias, nodeKind);
	}

	/**
	 * Canonical counterpart of lookupByKind with the same parent choice.
	 */
	public static String lookupByKindCanonical(ShareableResource con, String kind, String alias, NodeKind nodeKind) {
		if(con == null || kind == null || alias == null) {
			return null;
		}

		ElementPreferences resolver = resolverFor(con);
		String parent = "$Collections";
		if (NodeKind.BUCKET.equals(nodeKind)) {
			parent = "$Buckets";
		} else if (NodeKind.VIEW.equals(nodeKind)) {
			parent = "$Views";
		}

		return resolver.getAnnotation(kind, parent, alias);
	}

	/**
	 * Breadth-first search from origin that collects every non-group descendant; groups are queued
	 * so their children are searched as well. Each dequeued group scans the whole list, so the
	 * cost is groups visited times list size.
	 */
	public static List collectLeafConnections(Connection2 origin, List connections) {
		final List result = new ArrayList();
		final Queue monitor = new ArrayDeque<>();
		monitor.add(origin);
		while(!monitor.isEmpty()) {
			// Elements of both the queue and the list are cast to Connection2, so the list must
			// hold only connections.
			Connection2 group = (Connection2)monitor.poll();
			for(final Object test : connections) {
				final Connection2 c = (Connection2)test;
				// Children are matched by parent id against the group's local id; the origin
				// itself is never added to the result.
				if(Objects.equals(group.getLocalId(), c.getParentId())) {
					if(c.isGroup())
						monitor.add(c);
					else
						result.add(c);
				}
			}
		}
		return result;
	}

	/**
	 * Indexes the collection by resource id and walks parents through that map; Collectors.toMap
	 * throws IllegalStateException when two entries share a resource id.
	 */
	public static List pathFromCollection(ShareableResource origin, Collection collection) throws IllegalStateException {
		return groupPathOf(origin, ((Map<?, ShareableResource>)((Collection<ShareableResource>)collection).stream().collect(Collectors.toMap(
				c -> c.getMetadata().getResourceId(),
				Function.identity())))::get);
	}

	/**
	 * Returns the chain from the topmost ancestor down to origin; for C whose parent is B whose
	 * parent is A, the result is [A, B, C].
	 */
	public static List groupPathOf(ShareableResource origin, Function selector) throws IllegalStateException {
		final List result = new ArrayList();
		ShareableResource scanner = origin;
		while(scanner != null) {
			// A resource seen twice means the parent ids loop, so the walk stops with an exception
			// instead of running forever.
			if(result.contains(scanner)) {
				Logger.error("Detected group path cycle");
				throw new IllegalStateException("Detected group path cycle");
			}

			// Inserting at index 0 keeps the list root-first while the walk climbs upward.
			result.add(0, scanner);

			// A null parent id marks the root and ends the walk normally.
			if(scanner.getMetadata().getParentId() == null) {
				break;
			}

			final ShareableResource old = scanner;
			// The selector maps a parent id to its resource; a null result leaves scanner
			// unchanged.
			final ShareableResource parent = (ShareableResource)selector.apply(scanner.getMetadata().getParentId());
			if(parent != null) {
				scanner = parent;
			}

			// An unchanged scanner means the parent id pointed at nothing known, which is reported
			// as a missing group.
			if(old == scanner) {
				throw new IllegalStateException("Missing connection parent group");
			}
		}

		return result;
	}

	/**
	 * Reads the ISO-8601 text written by storeLastAccessed; Instant.parse throws
	 * DateTimeParseException if the stored text is malformed.
	 */
	public static Instant readLastAccessed(String id) {
		if(id == null) {
			return null;
		}

		final String theTime = ConnectionLocalInfo.INSTANCE.getProperty(id, "lastAccessed");
		return theTime == null ? null : Instant.parse(theTime);
	}

	/**
	 * Maps an access time to coarse relative text; an empty string for null lets labels omit it.
	 */
	public static String describeAge(Instant lastAccessed) {
		if(lastAccessed == null) {
			return "";
		}

		// abs() makes times in the future count the same as past ones.
		final Duration timeSince = Duration.between(lastAccessed, Instant.now()).abs();
		if(timeSince.toMinutes() < 1) {
			return "moments ago";
		}

		if(timeSince.toMinutes() < 60) {
			return TextUtils2.formatCount(timeSince.toMinutes(), "minute") + " ago";
		}

		if(timeSince.toHours() < 24) {
			return TextUtils2.formatCount(timeSince.toHours(), "hour") + " ago";
		}

		// Example: 90 minutes gives toMinutes 90, which is not under 60, then toHours 1, so the
		// hour branch is used; 10 days falls through to "last week".
		final long daysSince = timeSince.toDays();
		if(daysSince < 7) {
			return TextUtils2.formatCount(daysSince, "day") + " ago";
		}

		if(daysSince < 14) {
			return "last week";
		}

		// Integer division: 15 to 20 days give 15 / 7 = 2, so "2 weeks ago".
		if(daysSince < 21) {
			return (daysSince / 7) + " weeks ago";
		}

		// Three weeks or more falls back to the full date and time.
		return TimeUtils.formatDateTimeLong(lastAccessed);
	}

	/**
	 * Opens the credentials dialog and hands the entered values to the consumers.
	 *
	 * @return {@code true} if the dialog was canceled
	 */
	public static boolean openCredentialDialog(Shell shell, String title, String message, Connection2 target, Consumer password, Consumer username, AuthPromptType style) {
		// The lambda cannot assign a local, so the flag is held in an AtomicBoolean; it starts as
		// canceled so the result is true unless the dialog completes.
		final AtomicBoolean canceled = new AtomicBoolean(true);
		// syncExec runs the dialog on the display thread and blocks the caller until it closes,
		// which makes the flag final when it is read below.
		shell.getDisplay().syncExec(() -> {
			final CredentialsDialog dlg = new CredentialsDialog(shell, title, message, target, style);
			try {
				canceled.set(Window.CANCEL == dlg.open());
				if(canceled.get()) {
					return;
				}

				// The password is handed over before the user name; both consumers run only on OK.
				password.accept(dlg.getPassword());
				username.accept(dlg.getUserName());
			} finally {
				// Clearing in finally wipes the dialog's password buffer on cancel, on success and
				// on an exception.
				dlg.clearPassword();
			}
		});
		// true means the user canceled; false means the consumers received the values.
		return canceled.get();
	}

	public static boolean promptForAuthentication(Connection2 target, Shell shell) {
		return promptForAuthentication(target, shell, null);
	}

	/**
	 * Returns true only when a dialog was shown and canceled; a disabled tunnel, credentials
	 * already present, or a completed dialog all give false.
	 */
	public static boolean promptForAuthentication(Connection2 targetCheck, Shell shell, String selectedCredential) {
		if(!targetCheck.isSshEnabled()) {
			return false;
		}

		// Password mode needs a prompt when either the password or the SSH user name is missing.
		final boolean sshPasswordRequired =
			targetCheck.getSshAuthMode() == SshCredentialContainer.AUTH_MODE.PASSWORD &&
			(
				!targetCheck.getSshPassword().hasPassword() ||
				Strings.isNullOrEmpty(targetCheck.getSshUsername())
			);
		// Key mode needs a prompt only when a passphrase is required, none is stored and a key
		// path is set; without a key path nothing is asked.
		final boolean keyPasswordRequired =
			targetCheck.getSshAuthMode() == SshCredentialContainer.AUTH_MODE.PRIVATE_KEY &&
			targetCheck.isSshPassphraseRequired() &&
			!targetCheck.getSshPassphrase().hasPassword() &&
			!Strings.isNullOrEmpty(targetCheck.getSshPrivateKeyPath());

		if(keyPasswordRequired || sshPasswordRequired) {
			// When a credential manager exists and the target is a Connection4, the richer SSH
			// dialog is used; otherwise the generic credentials dialog is used.
			Optional optionalCredentialManager = SshCredentials.getInstance();

			if (optionalCredentialManager.isPresent() && targetCheck instanceof Connection4) {
				SshCredential credential;
				// A non-empty selected name picks that stored credential; otherwise the credential
				// is looked up by the connection's local id.
				if (selectedCredential != null && !selectedCredential.isEmpty()) {
					credential = (SshCredential) ((CredentialManager)optionalCredentialManager.get()).get(selectedCredential);
				} else {
					credential = ((CredentialManager)optionalCredentialManager.get()).getCredential(targetCheck.getLocalId());
				}


				final AtomicBoolean canceled = new AtomicBoolean(true);
				shell.getDisplay().syncExec(() -> {
					final SshAuthenticationDialog dlg = new SshAuthenticationDialog(
							shell,
							(CredentialManager)optionalCredentialManager.get(),
							targetCheck.getSshCredentials(),
							credential
					);
					canceled.set(Window.CANCEL == dlg.open());

					if(canceled.get()) {
						return;
					}

					// On OK, the dialog's details replace the whole SSH settings object, which
					// also resets forwarding via setSshCredentials.
					targetCheck.setSshCredentials(dlg.getSshDetails());
				});
				return canceled.get();
			} else {
				// Only the mode that needs input opens a dialog; any other case breaks out and
				// returns false.
				switch(targetCheck.getSshAuthMode()) {
					case PASSWORD:
						// The password consumer passes false as the save flag, which also clears
						// savePassword and SSH forwarding.
						if (sshPasswordRequired) {
							return openCredentialDialog(
									shell,
									"Authentication: SSH Tunnel",
									String.format("Please provide the authentication details for the SSH tunnel.%n" + "They will be used to connect to:%n%nSSH Server: %s%n",
											targetCheck.getSshHost()),
									targetCheck, (Consumer<char[]>) s -> targetCheck.setSshPasswordChars(s, false),
									(Consumer<String>) targetCheck::setSshUsername,
									AuthPromptType.SSH_USER_AND_PASSWORD
							);
						}
						break;

					case PRIVATE_KEY:
						// The passphrase goes through setSshPasswordFromChars, which encrypts it
						// into the SSH passphrase field.
						if (keyPasswordRequired) {
							return openCredentialDialog(
									shell,
									"Authentication: SSH Tunnel",
									String.format("Please provide the passphrase for the SSH private key:%n%nPrivate Key: %s%n%n" + "It will be used to connect to:%n" + "SSH Server: %s%n",
											targetCheck.getSshPrivateKeyPath(), targetCheck.getSshHost()),
									targetCheck, (Consumer<char[]>) s -> targetCheck.setSshPasswordFromChars(s, false),
									(Consumer<String>) targetCheck::setSshUsername,
									AuthPromptType.SSH_PRIVATE_KEY
							);
						}
						break;
					default:
						break;
				}
			}
		}

		return false;
	}


	/**
	 * Deserialize a connection object from its serialized XML form.
	 *
	 * @param XML the serialized connection structure
	 * @param currentGroup the descriptor supplying the parent id, or {@code null}
	 * @return the deserialized connection
	 */
	public static Connection2 deserialize(String XML, FolderKey currentGroup) {
		// The raw XML is kept so reloadAndCompare can rebuild a disk copy from the same text
		// later.
		final Connection2 connection = (Connection2) XStreamFactory.createXStream().fromXML(XML);
		connection.setXmlSource(XML);
		// A null group keeps whatever parent id the XML had; UUID.fromString throws
		// IllegalArgumentException on a malformed parent id.
		if(currentGroup != null) {
			connection.setParentId(UUID.fromString(currentGroup.getParentId()));
		}
		return connection;
	}

	/**
	 * Overwrites this instance with the source's fields and returns this; with includeIds false
	 * the local id is kept, while the parent id is always copied.
	 */
	public Connection2 copyFrom(Connection2 connectionToCopy, boolean includeIds) {
		if(includeIds) setLocalId(connectionToCopy.getLocalId());

		setParentId(connectionToCopy.getParentId());
		setGroup(connectionToCopy.isGroup());
		setName(connectionToCopy.getName());
		setUsername(connectionToCopy.getUsername());
		setSavePassword(connectionToCopy.isSavePassword());
		setServers(connectionToCopy.getServers());
		// setPassword stores the result of getPassword, which may be the source's local-store
		// password rather than its field.
		setPassword(connectionToCopy.getPassword());
		setXmlSource(connectionToCopy.getXmlSource());

		// A new SshSettings is built from the source's settings instead of sharing the source's
		// object.
		sshCredentials = new SshSettings(connectionToCopy.sshCredentials);

		proxyType = connectionToCopy.proxyType;
		proxyAuth = connectionToCopy.proxyAuth;
		proxyHost = connectionToCopy.proxyHost;
		proxyPort = connectionToCopy.proxyPort;

		// Writes the source's stored access time into ConnectionLocalInfo under this instance's
		// id, then copies the in-memory time separately.
		storeLastAccessed(connectionToCopy.getStoredLastAccessed());
		lastAccessed = connectionToCopy.lastAccessed;
		// Colour preferences are copied between the per-store objects named by each connection's
		// store id.
		getSettings().copyFrom(connectionToCopy.getSettings());
		return this;
	}

	public boolean isRootGroup() {
		return getParentId() == null && isGroup();
	}

	@Override
	public SshCredentialContainer getSshCredentialsContainer() {
		return getSshCredentials();
	}

	public ProxyType getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	public ProxyProtocol getProxyAuth() {
		return proxyAuth;
	}

	public void setProxyAuth(ProxyProtocol proxyAuth) {
		this.proxyAuth = proxyAuth;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public Proxy getProxy() {
		return getProxyConfig().toProxy();
	}

	/**
	 * A new ConnectionProxy is built from the four proxy fields on each call; applyProxyConfig
	 * writes the same four back.
	 */
	public ConnectionProxy getProxyConfig() {
		return ConnectionProxy.create(proxyType, proxyAuth, proxyHost, proxyPort);
	}

	public void applyProxyConfig(ConnectionProxy config) {
		setProxyType(config.getProxyType());
		setProxyAuth(config.getProtocol());
		setProxyHost(config.getHost());
		setProxyPort(config.getPort());
	}

	/**
	 * Nulls are dropped before mapping each server to its host:port text.
	 */
	public List getServerAddresses() {
		return ((List<ServerAddress2>)servers)
			.stream()
			.filter(Objects::nonNull)
			.map(ServerAddress2::getHostPort)
			.collect(Collectors.toList());
	}

	/**
	 * The "host:port" strings of the servers the connection is made to.
	 */
	public List<String> getHosts() {
		return getServerAddresses();
	}

	@Override
	public Collection getItems() {
		final List results = new ArrayList();
		// Name words come from a whitespace split; " Prod  db" yields "", "Prod" and "db", because
		// a leading space gives an empty first token.
		results.addAll(Arrays.asList(getName().split("\\s+")));
		results.addAll(getServerAddresses());
		results.add(getUsername());
		return results;
	}

	public boolean isPasswordSet() {
		final EncryptedString storedPassword = getPassword();
		return storedPassword != null && storedPassword.hasPassword();
	}

	/**
	 * && binds tighter than ||: true if the main user name is non-empty, or if SSH settings exist
	 * with a non-empty user name.
	 */
	public boolean hasCredentials() {
		return
			!Strings.isNullOrEmpty(getUsername()) ||
			sshCredentials != null &&
			!Strings.isNullOrEmpty(sshCredentials.getUsername());
	}

	public ConnectionProvider getProvider() { return kind; }

	public void setKind(ConnectionProvider kind) { this.kind = kind; }

	public String getXmlSource() {
		return xmlSource;
	}

	public void setXmlSource(String xmlSource) {
		this.xmlSource = xmlSource;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isFolder() {
		return isGroup();
	}

	@Override
	public String getParentIdString() {
		return getParentId() == null ? null : getParentId().toString();
	}

	public Connection2 duplicate3() {
		final Connection2 result = (Connection2) super.duplicate();
		result.setStoreId(getStoreId());
		return result;
	}

	@Override
	public String getSecurityInfo() {
		return getKindLabel();
	}

	@Override
	public String getServerInfo() {
		// Zero servers gives "none", one gives that address's text, and three gives "3 servers".
		switch(servers.size()) {
			case 0:
				return "none";
			case 1:
				return ((ServerAddress2)servers.get(0)).toString();
			default:
				return servers.size() + " servers";
		}
	}

	@Override
	public Instant getModifiedAt() {
		// Returns the in-memory time, not the one stored through storeLastAccessed.
		return lastAccessed;
	}

	@Override
	public void setModifiedAt(Instant modifiedAt) {
		this.lastAccessed = modifiedAt;
	}

	@Override
	public String getModifiedBy() {
		return alias;
	}

	@Override
	public void setModifiedBy(String user) {
		this.alias = user;
	}

	@Override
	public String getTypeName() {
		return XStreamFactory.createXStream().toXML(this);
	}

	/**
	 * With non-local credentials, a non-empty user name in the local store for this id wins, and a
	 * null or empty one falls back to the field.
	 */
	public String getUsername() {
		if(credentialsLocal) return username;
		final String localUser = LocalCredentialStore.INSTANCE.getUsername(getIdString());
		return localUser == null || localUser.isEmpty() ? username : localUser;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Copies every credential entry of this id in the local store to destId, including nulls as
	 * returned by the getters.
	 */
	public void copyCredentialsTo(String destId) {
		final String srcId = getIdString();
		LocalCredentialStore.INSTANCE.setUsername(destId, LocalCredentialStore.INSTANCE.getUsername(srcId));
		LocalCredentialStore.INSTANCE.setPassword(destId, LocalCredentialStore.INSTANCE.getPassword(srcId));
		LocalCredentialStore.INSTANCE.setSSHUsername(destId, LocalCredentialStore.INSTANCE.getSSHUsername(srcId));
		LocalCredentialStore.INSTANCE.setSSHPassword(destId, LocalCredentialStore.INSTANCE.getSSHPassword(srcId));
		LocalCredentialStore.INSTANCE.setSSHPrivateKeyCertificatePath(destId, LocalCredentialStore.INSTANCE.getSSHPrivateKeyCertificatePath(srcId));
		LocalCredentialStore.INSTANCE.setSSHPrivateKeyPassphrase(destId, LocalCredentialStore.INSTANCE.getSSHPrivateKeyPassphrase(srcId));
	}

	/**
	 * Reloads the connection from its stored XML form, applies it to this instance and compares both.
	 * @return the result of the comparison
	 */
	public boolean reloadAndCompare() {
		// Parent id stays as written in the XML because no group is passed.
		final Connection2 diskCopy = Connection2.deserialize(getXmlSource(), null);
		applyFrom(diskCopy);
		// Runs after applyFrom, so the local store and this instance's fields are updated before
		// the comparison.
		return isContentEqual(diskCopy);
	}

	protected void saveUsername() {
		final String id = getIdString();
		LocalCredentialStore.INSTANCE.setUsername(id, getUsername());
		LocalCredentialStore.INSTANCE.setSSHUsername(id, getSshCredentials().getUsername());
	}

	/**
	 * Stores the values getPassword and the SSH settings currently return under this id; the
	 * fields themselves are left as they are.
	 */
	protected void savePasswords() {
		final String id = getIdString();
		LocalCredentialStore.INSTANCE.setPassword(id, getPassword());
		LocalCredentialStore.INSTANCE.setSSHPassword(id, getSshCredentials().getPassword());
		LocalCredentialStore.INSTANCE.setSSHPrivateKeyPassphrase(id, getSshCredentials().getPassphrase());
	}

	public void clearLocalPasswords() {
		// Passwords stay in place while team sharing copies connection passwords
		if(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) return;

		// Saving first keeps the passwords in the local store before the fields are blanked, so
		// later reads can still find them there.
		savePasswords();
		setPassword(new EncryptedString());
		getSshCredentials().setPassword(new EncryptedString());
		getSshCredentials().setPassphrase(new EncryptedString());
	}

	/**
	 * Stores the local credentials of this connection and takes over the store id, user names,
	 * certificate path and, if team sharing copies passwords, the passwords of the given copy.
	 */
	protected void applyFrom(Connection2 uploadedCopy) {
		// Current credentials are saved to the local store before any field is overwritten;
		// getUsername and getPassword then keep returning those local values while the fields hold
		// the copy's stored ones.
		setStoreId(uploadedCopy.getStoreId());
		saveUsername();
		savePasswords();
		LocalCredentialStore.INSTANCE.setSSHPrivateKeyCertificatePath(getIdString(), getSshCredentials().getStoredCertificatePath());

		setUsername(uploadedCopy.username);
		// Passwords are copied only while team sharing copies them; otherwise the field is emptied
		// and the saved local value remains.
		setPassword(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? uploadedCopy.password : new EncryptedString());

		getSshCredentials().setUsername(uploadedCopy.getSshCredentials().getStoredUsername());
		getSshCredentials().setPassword(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? uploadedCopy.getSshCredentials().getStoredPassword() : new EncryptedString());
		getSshCredentials().setPassphrase(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? uploadedCopy.getSshCredentials().getStoredPassphrase() : new EncryptedString());
		getSshCredentials().setCertificatePath(uploadedCopy.getSshCredentials().getStoredCertificatePath());
	}


	public boolean isSavePassword() { return savePassword; }

	public void setSavePassword(boolean savePassword) {
		// The save flag also drives SSH forwarding, so toggling one always toggles the other.
		this.savePassword = savePassword;
		getSshCredentials().setForwarding(savePassword);
	}

	public void initLastAccessed(Instant lastAccessed) {
		// Only the first call sets a time; later calls leave an existing value alone.
		if(this.lastAccessed == null) {
			setModifiedAt(lastAccessed);
		}
	}

	public String serializeToString() {
		return XStreamFactory.toXml(this);
	}

	/**
	 * cleanBuffer is handed to EncryptedString along with the array; the two-argument overload
	 * passes true.
	 */
	public void setPasswordFromChars(char[] password, boolean savePassword, boolean cleanBuffer) {
		setSavePassword(savePassword);
		setPassword(new EncryptedString(password, cleanBuffer));
	}

	/**
	 * Stores the password in an encrypted fashion in the connection instance.
	 * @param password the password
	 * @param savePassword the save password flag
	 */
	public void setPasswordFromChars(char[] password, boolean savePassword) {
		setPasswordFromChars(password, savePassword, true);
	}

	/**
	 * Sets the password as given.
	 *
	 * @param password
	 */
	public void setPassword(EncryptedString password) {
		this.password = password;
	}

	public EncryptedString getPassword() {
		// Same precedence as getUsername: a local-store password with content beats the field, and
		// an empty or null one falls back to it.
		if(credentialsLocal) return password;
		final EncryptedString local = LocalCredentialStore.INSTANCE.getPassword(getIdString());
		return local == null || !local.hasPassword() ? password : local;
	}

	public void setPasswordFromChars(char[] password) { setPasswordFromChars(password, true); }

	/**
	 * The save flag follows the content, so an empty EncryptedString also turns saving and SSH
	 * forwarding off.
	 */
	public void setPasswordRemembered(EncryptedString password) {
		setPassword(password);
		setSavePassword(password.hasPassword());
	}

	public void setServersFrom(ServerAddress2... servers) {
		setServers(Arrays.asList(servers));
	}

	/**
	 * Despite the add name, the server list is replaced by a list holding only this address.
	 */
	public void addServer(String hostname, int port) {
		setServersFrom(new ServerAddress2(hostname, port));
	}

	public void addServerWithPortText(String hostname, String port) {
		// parsePort returns null for unusable text, which is turned into IllegalArgumentException
		// here.
		final Integer p = ServerAddress2.parsePort(port);
		if(p == null) {
			throw new IllegalArgumentException("Invalid port value: " + port);
		}

		setServersFrom(new ServerAddress2(hostname, p));
	}

	public void addServerFromAddress(String hostPort) {
		try {
			setServersFrom(new ServerAddress2(hostPort));
		} catch (ServerDescriptionException e) {
			Logger.error(e);
			// On a bad host:port string the error is logged and the list becomes one default
			// address instead of failing.
			setServersFrom(new ServerAddress2());
		}
	}

	public List getServers() { return servers; }

	public void setServers(List servers) {
		// Nulls are filtered and the copy is wrapped unmodifiable, so getServers callers cannot
		// change the list in place.
		this.servers = Collections.unmodifiableList(
			(List) servers
				.stream()
				.filter(Objects::nonNull)
				.collect(Collectors.toList())
		);
	}

	public ColorPreferenceStore getSettings() {
		return ColorPreferenceStore.forUser(getStoreId());
	}

	public ElementPreferences getPathResolver() {
		return ElementPreferences.forUser(getStoreId());
	}

	/**
	 * Example: name "Prod" with one server gives "Prod (host:port)"; an empty name gives just
	 * "host:port" after trimming.
	 */
	public String formatLabel(boolean includeName) {
		final StringBuilder buffer = new StringBuilder();
		if(includeName) {
			buffer.append(getName());
			buffer.append(" ");
		}
		// Parentheses are used only when a non-empty name precedes the server text.
		buffer.append(String.format(includeName && !getName().isEmpty() ? "(%s) " : "%s ", getServerInfo()));
		return buffer.toString().trim();
	}

	public abstract String getKindLabel();

	public boolean hasPassword() {
		return isPasswordSet();
	}

	public SshSettings getSshCredentials() {
		// The lookup key is refreshed with this connection's id string on every read, so settings
		// copied or deserialized from elsewhere carry this id.
		if(sshCredentials != null) {
			sshCredentials.setLookupKey(getIdString());
		}
		return sshCredentials;
	}

	public void setSshCredentials(SshSettings sshCredentialsContainer) {
		this.sshCredentials = sshCredentialsContainer;
		// Reads back through getSshCredentials, so a null argument fails here with
		// NullPointerException; forwarding follows whether the new settings have credentials.
		getSshCredentials().setForwarding(sshCredentialsContainer.hasCredentials());
	}

	public void setSshKeyPath(String sshKeyPath) {
		getSshCredentials().setCertificatePath(sshKeyPath);
	}

	public void setSshUseKey(boolean sshUseKey) {
		getSshCredentials().setEnabled(sshUseKey);
	}

	public void setSshPort(int port) {
		getSshCredentials().setPort(port);
	}

	@Deprecated
	public void setSshPortText(String port) throws NumberFormatException {
		// trim allows surrounding spaces; non-numeric text throws NumberFormatException.
		setSshPort(Integer.parseInt(port.trim()));
	}

	public void setSshUsername(String sshUsername) {
		final SshSettings sshCreds = getSshCredentials();
		if (sshCreds != null) {
			sshCreds.setUsername(sshUsername);
		}
	}

	public void setSshPasswordChars(char[] password, boolean savePassword) {
		getSshCredentials().setPasswordChars(password);
		setSavePassword(savePassword);
	}

	public void setAuthMode(SshCredentialContainer.AUTH_MODE authMode) {
		getSshCredentials().setAuthMode(authMode);
	}

	/**
	 * Encrypts the characters through ConnectionRegistry and stores them as the SSH passphrase,
	 * then applies the save flag.
	 */
	public void setSshPasswordFromChars(char[] password, boolean savePassword) {
		getSshCredentials().setPassphrase(ConnectionRegistry.getInstance().encrypt(password));
		setSavePassword(savePassword);
	}

	public void setSshCertificatePath(String sshCertificatePath) {
		getSshCredentials().setCertificatePath(sshCertificatePath);
	}

	public void setSshSavePassphrase(boolean sshSavePassphrase) {
		getSshCredentials().setPassphraseRequired(sshSavePassphrase);
	}

	/**
	 * Returns {@code true} if the connection is a shared connection with a team.
	 *
	 * @return true if this is a shared connection with a team, {@code false} otherwise.
	 */
	public boolean isSharedConnection() {
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only the local id, matching equals; entries without an id all hash to 0.
		return getLocalId() != null ? getLocalId().hashCode() : 0;
	}

	/**
	 * Test for equality.
	 * <p>Connections are equal if they have the same local id</p>
	 * @param o the other connection
	 * @return the equality
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass instead of instanceof, so two different subclasses with the same id are never
		// equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Connection2 that = (Connection2) o;

		return getLocalId() != null ? getLocalId().equals(that.getLocalId()) : that.getLocalId() == null;
	}

	/**
	 * Test for content equality.
	 * <p>This tests a larger set of fields for equality.</p>
	 *
	 * @param test the object to test against
	 * @return equality
	 */
	public boolean isContentEqual(Object test) {
		// Unlike equals, instanceof is used here, so different subclasses can be content-equal.
		if (this == test) {
			return true;
		}

		if(test instanceof Connection2) {
			final Connection2 that = (Connection2) test;
			// User name and password go through their getters, so local-store values take part in
			// the comparison; the stored access time is read from ConnectionLocalInfo for each
			// side.
			return
				this.group == that.group &&
				this.savePassword == that.savePassword &&
				this.proxyPort == that.proxyPort &&
				Objects.equals(this.getLocalId(), that.getLocalId()) &&
				Objects.equals(this.getParentId(), that.getParentId()) &&
				Objects.equals(this.name, that.name) &&
				Objects.equals(this.getUsername(), that.getUsername()) &&
				Objects.equals(this.getPassword(), that.getPassword()) &&
				Objects.equals(this.getStoredLastAccessed(), that.getStoredLastAccessed()) &&
				Objects.equals(this.getSshCredentials(), that.getSshCredentials()) &&
				this.proxyType == that.proxyType &&
				this.proxyAuth == that.proxyAuth &&
				Objects.equals(this.proxyHost, that.proxyHost) &&
				Objects.equals(this.getStoreId(), that.getStoreId()) &&
				Objects.equals(this.servers, that.servers);
		}
		return false;
	}

	public abstract ClosedCheckable openConnection() throws ConnectionException;

	/**
	 * Called to mark this connection as having local credentials.
	 * <p>This causes all access to the user name and password to return the direct value, and not use the local credential store</p>
	 */
	public void markCredentialsLocal() { this.credentialsLocal = true; }

	/**
	 * Indexes connections by local id; duplicate ids make Collectors.toMap throw
	 * IllegalStateException.
	 */
	public List pathFromNodes(Collection<Connection2> connections) throws IllegalStateException {
		return groupPathOf(((Map<?, Connection2>)connections.stream().collect(Collectors.toMap(Resource2::getLocalId, Function.identity())))::get);
	}

	/**
	 * Instance form of the static groupPathOf, starting from this connection and using parent ids
	 * instead of metadata; the order is root first.
	 */
	public List groupPathOf(Function selector) throws IllegalStateException {
		final List result = new ArrayList();
		Connection2 scanner = this;
		while(scanner != null) {
			// contains uses equals, which compares local ids, so a repeated id is treated as a
			// cycle.
			if(result.contains(scanner))	{
				Logger.error("Detected group path cycle");
				throw new IllegalStateException("Detected group path cycle");
			}

			result.add(0, scanner);

			if(scanner.getParentId() == null) break;

			final Connection2 old = scanner;
			final Connection2 parent = (Connection2)selector.apply(scanner.getParentId());
			if(parent != null)
				scanner = parent;

			// A parent id the selector cannot resolve leaves scanner unchanged and is reported as
			// a missing group.
			if(old == scanner) throw new IllegalStateException("Missing connection parent group");
		}

		return result;
	}

	public String formatPath(Function selector) throws IllegalStateException {
		// Joins names root first, e.g. "Root / Team / Prod", and appends a marker character when
		// canModifyFolder is false.
		return String.join(" / ", (List<String>) groupPathOf(selector).stream().map(c -> ((Connection2) c).getName()).collect(Collectors.toList())) + (canModifyFolder() ? "" : " \u26a0");
	}

	public String formatPathFromList(List connections) throws IllegalStateException {
		return String.join(" / ", (List<String>) pathFromNodes(connections).stream().map(c -> ((Connection2) c).getName()).collect(Collectors.toList())) + (canModifyFolder() ? "" : " \u26a0");
	}

	public void convertPasswords(EncryptionManager oldManager, EncryptionManager newManager) {
		// The password passed in is whatever getPassword returns, so a local-store password is
		// re-encrypted into the field.
		setPassword(ConnectionRegistry.transcode(getPassword(), oldManager, newManager));
		final SshSettings sshSettings = getSshCredentials();
		if(sshSettings != null) {
			sshSettings.convertPasswords(oldManager, newManager);
		}
	}

	public void clearPasswords() {
		setPassword(new EncryptedString());
		final SshSettings sshSettings = getSshCredentials();
		if(sshSettings != null) {
			sshSettings.clearPasswords();
		}
	}

	/**
	 * Removes the user names and passwords, e.g. before a connection is shared without them.
	 */
	public void clearCredentials() {
		clearUsernames();
		clearPasswords();
	}

	/**
	 * Whether the connection can be shared as it is: sharing copies no passwords, so only a
	 * connection without a password loses nothing.
	 */
	public boolean isShareable() {
		return !hasPassword();
	}

	/**
	 * The SSH user name is set through setSshUsername, which skips null SSH settings.
	 */
	public void clearUsernames() {
		setUsername("");
		setSshUsername("");
	}

	public void savePasswordsAndClear() {
		// Saving before clearing keeps the passwords in the local store.
		savePasswords();
		clearPasswords();
	}

	public void resetCredentials() {
		// saveUsername must run before clearUsernames, because it stores the names getUsername and
		// the SSH settings currently return.
		saveUsername();
		clearUsernames();
		savePasswordsAndClear();
	}

	public Instant getStoredLastAccessed() { return readLastAccessed(getIdString()); }

	public void storeLastAccessed(Instant lastAccessed) {
		if(lastAccessed == null) {
			// A null time removes the property instead of storing a value.
			ConnectionLocalInfo.INSTANCE.removeProperty(getIdString(), "lastAccessed");
			return;
		}

		// Instant.toString writes ISO-8601, the format readLastAccessed parses.
		ConnectionLocalInfo.INSTANCE.setProperty(getIdString(), "lastAccessed", lastAccessed.toString());
	}

	public String describeLastAccessed() { return describeAge(getStoredLastAccessed()); }

	public boolean isPendingRefresh() { return pendingRefresh; }

	public void clearPendingRefresh() { pendingRefresh = false; }

	/**
	 * Marks the connection as waiting to be stored, as the folders an import creates are until
	 * the import inserts them.
	 */
	public void setPending(boolean pending) { pendingRefresh = pending; }

	/**
	 * Whether the connection lies in a shared folder the user may only read: its copy is the
	 * server's and changes to it are not sent back.
	 */
	public boolean isRemote() {
		// Read-only entries are exactly those where canModifyFolder is false; isEditable returns
		// the opposite.
		return !canModifyFolder();
	}

	@Override
	public Resource2 duplicate() {
		return duplicate3();
	}

	// Accessors under the names the callers use.

	/**
	 * The shared-resource entry of this connection; a new entry wrapping it when it has none yet
	 * (a folder created in a dialog and not stored so far).
	 */
	public ShareableResource toResource() {
		// The fallback wraps this connection in a new ShareableResource on each call and does not
		// store it.
		return getResource() != null ? getResource() : new ShareableResource(this);
	}

	/**
	 * Editing is allowed unless the connection lies in a shared folder that is not editable.
	 */
	public boolean isEditable() {
		return canModifyFolder();
	}

	/**
	 * Follows the parent ids of the entry through the list.
	 * @throws IllegalStateException when the chain runs into a cycle
	 */
	public static void checkCycle(ShareableResource entry, List entries) throws IllegalStateException {
		// Later entries with the same resource id overwrite earlier ones in the index.
		final Map<String, ShareableResource> byId = new java.util.HashMap<>();
		for (final Object o : entries) {
			final ShareableResource resource = (ShareableResource) o;
			byId.put(resource.getMetadata().getResourceId(), resource);
		}
		final java.util.Set<String> seen = new java.util.HashSet<>();
		ShareableResource current = entry;
		while (current != null) {
			final String id = current.getMetadata().getResourceId();
			// Set.add returns false for an id already visited; for A whose parent is B whose
			// parent is A, the walk visits A, then B, then fails on A.
			if (!seen.add(id)) {
				throw new IllegalStateException("Detected folder cycle at " + id);
			}
			final String parentId = current.getMetadata().getParentId();
			// A parent id absent from the list ends the walk quietly, unlike groupPathOf, which
			// throws for a missing parent.
			current = parentId == null ? null : byId.get(parentId);
		}
	}

	/**
	 * Records when the connection was last connected.
	 */
	public void setLastConnected(Instant time) {
		// Persists through storeLastAccessed only; the in-memory lastAccessed field is not
		// changed.
		storeLastAccessed(time);
	}

	public UUID getId() {
		return getLocalId();
	}

	public void setId(UUID id) {
		setLocalId(id);
	}

	public UUID getUuid() {
		return getLocalId();
	}

	public void setUuid(UUID id) {
		setLocalId(id);
	}

	public UUID getParentUuid() {
		return getParentId();
	}

	public void setParentUuid(UUID parentId) {
		setParentId(parentId);
	}

	public UUID getFolderId() {
		return getParentId();
	}

	public ShareableResource getShareableResource() {
		return getResource();
	}

	public void setFolder(boolean folder) {
		setGroup(folder);
	}

	public boolean isContainer() {
		return isFolder();
	}

	public boolean isReadOnly() {
		return isReadLock();
	}

	public String getUserName() {
		return getUsername();
	}

	public void setUserName(String username) {
		setUsername(username);
	}

	public String getDisplayName() {
		return getName();
	}

	public String getLabel(boolean includeName) {
		return formatLabel(includeName);
	}

	public Proxy toProxy() {
		return getProxy();
	}

	public SshCredentialContainer.AUTH_MODE getSshAuthMode() {
		return getSshCredentials().getAuthMode();
	}

	public void setSshAuthMode(SshCredentialContainer.AUTH_MODE authMode) {
		setAuthMode(authMode);
	}

	public boolean isSshEnabled() {
		return getSshCredentials().isEnabled();
	}

	public boolean isSshTunnelEnabled() {
		return isSshEnabled();
	}

	public void setSshEnabled(boolean enabled) {
		getSshCredentials().setEnabled(enabled);
	}

	public String getSshHost() {
		return getSshCredentials().getHost();
	}

	public void setSshHost(String host) {
		getSshCredentials().setHost(host);
	}

	public int getSshPort() {
		return getSshCredentials().getPort();
	}

	public String getSshUsername() {
		return getSshCredentials().getUsername();
	}

	public String getSshUserName() {
		return getSshUsername();
	}

	public String getSshUser() {
		return getSshUsername();
	}

	public void setSshUser(String username) {
		setSshUsername(username);
	}

	public void setSshUserName(String username) {
		setSshUsername(username);
	}

	public EncryptedString getSshPassword() {
		return getSshCredentials().getPassword();
	}

	public void setSshPassword(char[] password, boolean savePassword) {
		setSshPasswordChars(password, savePassword);
	}

	public EncryptedString getSshPassphrase() {
		return getSshCredentials().getPassphrase();
	}

	public boolean isSshPassphraseRequired() {
		return getSshCredentials().isPassphraseRequired();
	}

	public boolean isSshUsePassphrase() {
		return isSshPassphraseRequired();
	}

	public void setSshUsePassphrase(boolean usePassphrase) {
		getSshCredentials().setPassphraseRequired(usePassphrase);
	}

	public String getSshPrivateKeyPath() {
		return getSshCredentials().getCertificatePath();
	}

	public void setSshPrivateKeyPath(String path) {
		setSshCertificatePath(path);
	}

}
