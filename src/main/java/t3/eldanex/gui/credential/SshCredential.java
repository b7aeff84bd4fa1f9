/*
 * Holds one named SSH login (server address, user name, auth mode, SSH password and private-key
 * settings) along with a timestamp that every setter moves to the current time. Static helpers
 * copy an instance, move its fields into or out of an SshSettings, and turn it into a plain Map
 * and back for storage. equals and hashCode look only at the connection fields. Because the
 * setters refresh lastModified, any instance built through them carries its creation time, while
 * fromMap keeps the stored time by assigning fields directly.
 */
package t3.eldanex.gui.credential;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ServerDescriptionException;
import app.utils.ssh.SshCredentialContainer;
import app.utils.ssh.SshSettings;

public class SshCredential implements SshCredentialView {

	public static final String SSH_CREDENTIAL_TYPE = "SshCredential";
	/**
	 * Written by toMap under the "version" key; fromMap does not read it.
	 */
	private static final int VERSION = 1;

	protected String name;
	/**
	 * Starts at construction time; each setter replaces it with Instant.now().
	 */
	protected Instant lastModified = Instant.now();
	/**
	 * Defaults for a new credential: localhost on port 22, empty user name, password
	 * authentication and no private key.
	 */
	private ServerAddress2 serverDescription = new ServerAddress2("localhost", 22);
	private String username = "";
	private SshCredentialContainer.AUTH_MODE authMode = SshCredentialContainer.AUTH_MODE.PASSWORD;

	private EncryptedString sshPassword = new EncryptedString();

	private String privateKeyPath = "";
	private boolean usePrivateKeyPassword = false;
	private EncryptedString privateKeyPassword = new EncryptedString();


	/**
	 * Creates a SshCredential instance.
	 */
	public SshCredential() {
		// Delegates with an empty name, which fromMap then overwrites.
		this("");
	}

	/**
	 * Creates a SshCredential instance with the given name.
	 */
	public SshCredential(String name) {
		this.name = name;
	}

	/**
	 * Returns a copy of the given instance.
	 */
	public static SshCredential copyOf(SshCredential origin) {
		// A null origin gives null rather than throwing.
		if (origin == null) return null;
		// Fields go through the setters, so the copy's lastModified is the time of copying, not
		// the origin's; the two EncryptedString fields are passed by reference, so copy and origin
		// share those objects.
		SshCredential cloned = new SshCredential(origin.getName());
		cloned.setServerDescription(new ServerAddress2(origin.getServerDescription()));
		cloned.setUsername(origin.getUsername());
		cloned.setAuthMode(origin.getAuthMode());
		cloned.setSshPassword(origin.getSshPassword());
		cloned.setPrivateKeyPath(origin.getPrivateKeyPath());
		cloned.setUsePrivateKeyPassword(origin.isUsePrivateKeyPassword());
		cloned.setPrivateKeyPassword(origin.getPrivateKeyPassword());
		return cloned;
	}

	/**
	 * Returns a copy of the given target settings with the credentials of the source applied.
	 */
	public static SshSettings writeToSshSettings(SshSettings target, SshCredential source) {
		// Builds on a new SshSettings made from target, so settings not listed here keep target's
		// values; the credential's name and timestamp are not carried over.
		SshSettings ssh = new SshSettings(target);
		ssh.setServerDescription(new ServerAddress2(source.getServerDescription()));
		ssh.setAuthMode(source.getAuthMode());
		ssh.setUsername(source.getUsername());
		ssh.setSshPassword(new EncryptedString(source.getSshPassword()));
		ssh.setPrivateKeyPath(source.getPrivateKeyPath());
		ssh.setUsePrivateKeyPassword(source.isUsePrivateKeyPassword());
		ssh.setPrivateKeyPassword(new EncryptedString(source.getPrivateKeyPassword()));
		// The result is always enabled, whatever target held.
		ssh.setEnabled(true);
		return ssh;
	}

	/**
	 * Reverse of writeToSshSettings: the caller supplies the name, and lastModified ends up as the
	 * creation time because the setters run.
	 */
	public static SshCredential fromSshSettings(SshSettings ssh, String name) {
		SshCredential target = new SshCredential(name);
		target.setServerDescription(new ServerAddress2(ssh.getServerDescription()));
		target.setUsername(ssh.getUsername());
		target.setAuthMode(ssh.getAuthMode());
		target.setSshPassword(new EncryptedString(ssh.getSshPassword()));
		target.setPrivateKeyPath(ssh.getPrivateKeyPath());
		target.setUsePrivateKeyPassword(ssh.isUsePrivateKeyPassword());
		target.setPrivateKeyPassword(new EncryptedString(ssh.getPrivateKeyPassword()));
		return target;
	}

	/**
	 * Resurrects a SshCredential instance from the given Map instance.
	 */
	public static SshCredential fromMap(Map map) {
		// Fields are assigned directly, not through setters, so the stored lastModified survives.
		// A key missing from the map leaves that field null, and a missing usePrivateKeyPassword
		// throws NullPointerException when unboxed.
		SshCredential cred = new SshCredential();
		cred.name = (String)map.get("name");
		cred.lastModified = (Instant)map.get("lastModified");
		try {
			// The address is stored as text by toMap; text that fails to parse falls back to a
			// default ServerAddress2 instead of failing the whole load.
			cred.serverDescription = ServerAddress2.fromString((String) map.get("serverDescription"));
		} catch (ServerDescriptionException e) {
			cred.serverDescription = new ServerAddress2();
		}
		cred.username = (String)map.get("username");
		cred.authMode = (SshCredentialContainer.AUTH_MODE)map.get("authMode");
		cred.sshPassword = (EncryptedString)map.get("sshPassword");
		cred.privateKeyPath = (String)map.get("privateKeyPath");
		cred.usePrivateKeyPassword = (Boolean)map.get("usePrivateKeyPassword");
		cred.privateKeyPassword = (EncryptedString)map.get("privateKeyPassword");
		return cred;
	}

	/**
	 * Converts the given SshCredential instance to a Map instance.
	 */
	public static Map toMap(SshCredential cred) {
		// LinkedHashMap keeps the keys in the order written here; the address goes in as its
		// string form to match fromMap, while the enum and EncryptedString values go in as
		// objects.
		Map map = new LinkedHashMap();
		map.put("name", cred.getName());
		map.put("lastModified", cred.getLastModified());
		map.put("version", VERSION);
		map.put("serverDescription", cred.getServerDescription().toString());
		map.put("username", cred.getUsername());
		map.put("authMode", cred.getAuthMode());
		map.put("sshPassword", cred.getSshPassword());
		map.put("privateKeyPath", cred.getPrivateKeyPath());
		map.put("usePrivateKeyPassword", cred.isUsePrivateKeyPassword());
		map.put("privateKeyPassword", cred.getPrivateKeyPassword());
		return map;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
		// Renaming also counts as a change, although the name plays no part in equals.
		this.updateLastModified();
	}

	protected void updateLastModified() {
		this.lastModified = Instant.now();
	}

	public Instant getLastModified() {
		return this.lastModified;
	}

	@Override
	public int hashCode() {
		// Name and lastModified are left out, so two credentials with different names but equal
		// connection data hash and compare alike.
		return Objects.hash(
				serverDescription, username, authMode, sshPassword,
				privateKeyPath, usePrivateKeyPassword, privateKeyPassword);
	}

	/**
	 * Checks the same seven fields that hashCode uses; the getClass test means a subclass instance
	 * never equals a plain SshCredential.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SshCredential other = (SshCredential)obj;

		if (usePrivateKeyPassword != other.usePrivateKeyPassword) {
			return false;
		}

		// Fields of this instance are dereferenced, so a null user name, path or password here, as
		// fromMap can leave, throws NullPointerException.
		if (!(
				serverDescription.equals(other.serverDescription)
						&& username.equals(other.username)
						&& authMode == other.authMode
						&& sshPassword.equals(other.sshPassword)
						&& privateKeyPath.equals(other.privateKeyPath)
						&& privateKeyPassword.equals(other.privateKeyPassword)
		)) {
			return false;
		}

		return true;
	}

	@Override
	public ServerAddress2 getServerDescription() {
		return serverDescription;
	}
	/**
	 * Each setter stores the given reference as is and refreshes lastModified.
	 */
	@Override
	public void setServerDescription(ServerAddress2 serverDescription) {
		this.serverDescription = serverDescription;
		this.updateLastModified();
	}
	@Override
	public String getUsername() {
		return username;
	}
	@Override
	public void setUsername(String username) {
		this.username = username;
		this.updateLastModified();
	}

	@Override
	public SshCredentialContainer.AUTH_MODE getAuthMode() {
		return authMode;
	}
	@Override
	public void setAuthMode(SshCredentialContainer.AUTH_MODE authMode) {
		this.authMode = authMode;
		this.updateLastModified();
	}
	@Override
	public EncryptedString getSshPassword() {
		return sshPassword;
	}
	@Override
	public void setSshPassword(EncryptedString sshPassword) {
		this.sshPassword = sshPassword;
		this.updateLastModified();
	}
	@Override
	public String getPrivateKeyPath() {
		return privateKeyPath;
	}
	@Override
	public void setPrivateKeyPath(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath;
		this.updateLastModified();
	}
	@Override
	public boolean isUsePrivateKeyPassword() {
		return usePrivateKeyPassword;
	}
	@Override
	public void setUsePrivateKeyPassword(boolean usePrivateKeyPassword) {
		this.usePrivateKeyPassword = usePrivateKeyPassword;
		this.updateLastModified();
	}
	@Override
	public EncryptedString getPrivateKeyPassword() {
		return privateKeyPassword;
	}
	@Override
	public void setPrivateKeyPassword(EncryptedString privateKeyPassword) {
		this.privateKeyPassword = privateKeyPassword;
		this.updateLastModified();
	}

}
