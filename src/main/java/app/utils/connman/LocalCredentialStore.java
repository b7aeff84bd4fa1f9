package app.utils.connman;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XStreamFactory;
import t3.utils.ai.passwords.ConnectionRegistry;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.crypto.EncryptionManager;

/**
 * Keeps the credentials of shared connections on this machine only, keyed by connection id, so
 * they never travel with the shared resource. Kept in a file of the roaming folder; passwords stay
 * encrypted with the active encryption manager.
 */
public enum LocalCredentialStore {
	/**
	 * Enum singleton: one store per running application.
	 */
	INSTANCE;

	private static final String FILE_NAME = "local-credentials.xml";

	/**
	 * The values kept for one connection.
	 */
	static class Entry {
		/**
		 * Fields stay null until set; the secrets are kept in their encrypted form.
		 */
		String username;
		EncryptedString password;
		String sshUsername;
		EncryptedString sshPassword;
		EncryptedString sshPrivateKeyPassphrase;
		String sshPrivateKeyCertificatePath;
		String rootCAPath;
		String clientCertPath;
		EncryptedString sslClientCertPassword;
		String sessionToken;
		String database;
	}

	private Map<String, Entry> entries = new HashMap<>();
	/**
	 * Every accessor loads the file on first use.
	 */
	private boolean loaded = false;

	private Path getFile() {
		return AppPaths.getHomeRoamingFile(FILE_NAME);
	}

	/**
	 * Reads the store from its file; a missing or unreadable file leaves it empty.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void loadSharedResourcesSettings() {
		// Set before reading, so a missing or unreadable file is not tried again on each access.
		// Calling this again rereads the file and replaces the entries.
		loaded = true;
		final Path file = getFile();
		if (file == null || !Files.exists(file)) {
			return;
		}
		try (InputStream in = Files.newInputStream(file)) {
			final Object read = XStreamFactory.fromXML(in);
			if (read instanceof Map) {
				// The read map replaces the entries; any other content keeps the previous ones.
				entries = (Map<String, Entry>) read;
			}
		} catch (Exception e) {
			Logger.error(e, "Could not read the local credentials from {}", file);
		}
	}

	private synchronized void save() {
		final Path file = getFile();
		if (file == null) {
			return;
		}
		try {
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				// The whole store is rewritten on every change.
				XStreamFactory.writeXml(entries, out);
			}
		} catch (IOException e) {
			Logger.error(e, "Could not write the local credentials to {}", file);
		}
	}

	private synchronized <T> T read(String id, Function<Entry, T> getter) {
		if (!loaded) {
			loadSharedResourcesSettings();
		}
		// A null id, an unknown id or an unset field all give null.
		final Entry entry = id == null ? null : entries.get(id);
		return entry == null ? null : getter.apply(entry);
	}

	private synchronized void write(String id, java.util.function.Consumer<Entry> setter) {
		// A null id is ignored; no entry is created.
		if (id == null) {
			return;
		}
		if (!loaded) {
			loadSharedResourcesSettings();
		}
		// Any write creates the entry, even when the value is null, and saves at once.
		setter.accept(entries.computeIfAbsent(id, k -> new Entry()));
		save();
	}

	public String getUsername(String id) {
		return read(id, e -> e.username);
	}

	public void setUsername(String id, String username) {
		write(id, e -> e.username = username);
	}

	public EncryptedString getPassword(String id) {
		return read(id, e -> e.password);
	}

	public void setPassword(String id, EncryptedString password) {
		write(id, e -> e.password = password);
	}

	public String getSSHUsername(String id) {
		return read(id, e -> e.sshUsername);
	}

	public void setSSHUsername(String id, String username) {
		write(id, e -> e.sshUsername = username);
	}

	public EncryptedString getSSHPassword(String id) {
		return read(id, e -> e.sshPassword);
	}

	public void setSSHPassword(String id, EncryptedString password) {
		write(id, e -> e.sshPassword = password);
	}

	public EncryptedString getSSHPrivateKeyPassphrase(String id) {
		return read(id, e -> e.sshPrivateKeyPassphrase);
	}

	public void setSSHPrivateKeyPassphrase(String id, EncryptedString passphrase) {
		write(id, e -> e.sshPrivateKeyPassphrase = passphrase);
	}

	public String getSSHPrivateKeyCertificatePath(String id) {
		return read(id, e -> e.sshPrivateKeyCertificatePath);
	}

	public void setSSHPrivateKeyCertificatePath(String id, String path) {
		write(id, e -> e.sshPrivateKeyCertificatePath = path);
	}

	public String getRootCAPath(String id) {
		return read(id, e -> e.rootCAPath);
	}

	public void setRootCAPath(String id, String path) {
		write(id, e -> e.rootCAPath = path);
	}

	public String getClientCertPath(String id) {
		return read(id, e -> e.clientCertPath);
	}

	public void setClientCertPath(String id, String path) {
		write(id, e -> e.clientCertPath = path);
	}

	public EncryptedString getSSLClientCertPassword(String id) {
		return read(id, e -> e.sslClientCertPassword);
	}

	public void setSSLClientCertPassword(String id, EncryptedString password) {
		write(id, e -> e.sslClientCertPassword = password);
	}

	public String getSessionToken(String id) {
		return read(id, e -> e.sessionToken);
	}

	public void setSessionToken(String id, String token) {
		write(id, e -> e.sessionToken = token);
	}

	public String getDatabase(String id) {
		return read(id, e -> e.database);
	}

	public void setDatabase(String id, String database) {
		write(id, e -> e.database = database);
	}

	/**
	 * Drops every stored password, passphrase and client certificate password.
	 */
	public synchronized void clearPasswords() {
		if (!loaded) {
			loadSharedResourcesSettings();
		}
		// User names, paths, session token and database are kept.
		for (final Entry e : entries.values()) {
			e.password = null;
			e.sshPassword = null;
			e.sshPrivateKeyPassphrase = null;
			e.sslClientCertPassword = null;
		}
		save();
	}

	/**
	 * Re-encrypts every stored secret from the old encryption manager to the new one.
	 */
	public synchronized void convertPasswords(EncryptionManager oldManager, EncryptionManager newManager) {
		if (!loaded) {
			loadSharedResourcesSettings();
		}
		for (final Entry e : entries.values()) {
			// Only the four encrypted fields are converted; the file is saved once after all
			// entries.
			e.password = ConnectionRegistry.transcode(e.password, oldManager, newManager);
			e.sshPassword = ConnectionRegistry.transcode(e.sshPassword, oldManager, newManager);
			e.sshPrivateKeyPassphrase = ConnectionRegistry.transcode(e.sshPrivateKeyPassphrase, oldManager, newManager);
			e.sslClientCertPassword = ConnectionRegistry.transcode(e.sslClientCertPassword, oldManager, newManager);
		}
		save();
	}
}
