package app.utils.connman.connections;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import app.utils.ssh.SshSettings;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.crypto.EncryptionManager;

/**
 * Keeps the saved connections of one kind in a versioned list file of the roaming folder
 * (prefix + version + suffix). The list is read on first use, from the current file or else from
 * the first of the older files that exists, and written back on every change.
 */
public abstract class ConnectionStoreBase<T extends Connection2> {
	/**
	 * Raising this points the store at a new file. The old file is then read only if
	 * getDefaultSourceFiles lists it.
	 */
	private static final int FILE_VERSION = 41;

	private final Shell shell;
	private final String fileNamePrefix;
	private final String fileNameSuffix;
	private final ConnectionListXmlCodec codec = new ConnectionListXmlCodec();
	/**
	 * Listeners are added and removed without the store lock, so a copy-on-write list lets that
	 * happen while save is notifying them.
	 */
	private final List<ConnectionChangeListener> listeners = new CopyOnWriteArrayList<>();
	private Map<UUID, Connection2> connections = null;
	private boolean unreadable = false;

	protected ConnectionStoreBase(Shell shell, String fileNamePrefix, String fileNameSuffix) {
		this.shell = shell;
		this.fileNamePrefix = fileNamePrefix;
		this.fileNameSuffix = fileNameSuffix;
	}

	/**
	 * The files the list may have been saved in by older versions, newest first.
	 */
	protected abstract List getDefaultSourceFiles();

	/**
	 * The message shown when the list was read from an older file format.
	 */
	protected abstract String getFormatChangedMessage();

	/**
	 * Called with the entries that have just been read.
	 */
	protected abstract void persistEntries(List entries);

	protected Shell getShell() {
		return shell;
	}

	private Path getFile() {
		// For example, prefix "c" and suffix ".xml" give "c41.xml".
		return AppPaths.getHomeRoamingFile(fileNamePrefix + FILE_VERSION + fileNameSuffix);
	}

	/**
	 * The saved connections, read from the list file on first use.
	 */
	@SuppressWarnings("unchecked")
	public synchronized Collection<T> getConnections() {
		if (connections == null) {
			loadList();
		}
		// A copy is returned, so callers can't change the map and their iteration is unaffected by
		// later changes.
		return new ArrayList<>((Collection<T>) connections.values());
	}

	/**
	 * Reads the list again from its file.
	 */
	public synchronized void loadList() {
		// The map is reset first, so if no candidate exists or every read fails, the store is
		// empty rather than null.
		connections = new LinkedHashMap<>();
		unreadable = false;
		final List<Path> candidates = new ArrayList<>();
		candidates.add(getFile());
		// Elements must be Paths. Null entries are allowed and skipped below.
		for (final Object path : getDefaultSourceFiles()) {
			candidates.add((Path) path);
		}
		for (final Path path : candidates) {
			if (path == null || !Files.exists(path)) {
				continue;
			}
			try {
				final ConnectionListData data = codec.readConnections(Files.readString(path, StandardCharsets.UTF_8));
				final List entries = new ArrayList();
				for (final Object entry : data.getConnections()) {
					if (entry instanceof Connection2) {
						// With duplicate ids, the later entry replaces the earlier one but keeps
						// the first one's position in the order.
						connections.put(((Connection2) entry).getLocalId(), (Connection2) entry);
						entries.add(entry);
					}
				}
				persistEntries(entries);
				// A list read from an older file is written to the current file on the next save.
				if (!path.equals(getFile())) {
					Logger.info("{} Read from {}", getFormatChangedMessage(), path);
				}
				unreadable = false;
				return;
			} catch (Exception e) {
				Logger.error(e, "Could not read the connections from {}", path);
				// Only a failure of the current file marks the list unreadable. A failing older
				// file is skipped, and a later successful read clears the mark again.
				unreadable |= path.equals(getFile());
			}
		}
	}

	/**
	 * Reads the connections saved in another list file, such as one kept in a repository; they are
	 * not added to this store.
	 */
	public List<Connection2> loadList(Path path) throws IOException {
		final ConnectionListData data = codec.readConnections(Files.readString(path, StandardCharsets.UTF_8));
		final List<Connection2> result = new ArrayList<>();
		for (final Object entry : data.getConnections()) {
			if (entry instanceof Connection2) {
				result.add((Connection2) entry);
			}
		}
		return result;
	}

	/**
	 * The list files that older versions wrote and that are still on disk (the current file is not
	 * one of them).
	 */
	private List<Path> getLegacyFiles() {
		final List<Path> result = new ArrayList<>();
		for (final Object path : getDefaultSourceFiles()) {
			// The current file is excluded, so deleting legacy files never removes it.
			if (path != null && !path.equals(getFile()) && Files.exists((Path) path)) {
				result.add((Path) path);
			}
		}
		return result;
	}

	public boolean hasLegacyFiles() {
		return !getLegacyFiles().isEmpty();
	}

	/**
	 * Deletes the list files of older versions; their passwords were encrypted with the key store
	 * in use when they were written.
	 */
	public void deleteLegacyFiles() {
		for (final Path path : getLegacyFiles()) {
			try {
				Files.delete(path);
			} catch (IOException e) {
				Logger.error(e, "Could not delete the old connections file {}", path);
			}
		}
	}

	/**
	 * Whether every password saved in the list file can be decrypted with the given manager. The
	 * file is read as it is, since reading the list into the store re-encrypts its passwords and
	 * loses those that can't be decrypted.
	 */
	public boolean checkEncryption(EncryptionManager manager) {
		final List<Path> candidates = new ArrayList<>();
		candidates.add(getFile());
		for (final Object path : getDefaultSourceFiles()) {
			candidates.add((Path) path);
		}
		for (final Path path : candidates) {
			if (path == null || !Files.exists(path)) {
				continue;
			}
			try {
				final ConnectionListData data = codec.readConnections(Files.readString(path, StandardCharsets.UTF_8));
				for (final Object entry : data.getConnections()) {
					if (entry instanceof Connection2 && !canDecrypt((Connection2) entry, manager)) {
						return false;
					}
				}
				// Only the first readable file is checked, in the same order loadList reads them.
				return true;
			} catch (Exception e) {
				Logger.error(e, "Could not read the connections from {}", path);
			}
		}
		// No readable file means there is nothing that could fail to decrypt.
		return true;
	}

	private static boolean canDecrypt(Connection2 connection, EncryptionManager manager) {
		final List<EncryptedString> secrets = new ArrayList<>();
		secrets.add(connection.getPassword());
		final SshSettings ssh = connection.getSshCredentials();
		if (ssh != null) {
			secrets.add(ssh.getPassword());
			secrets.add(ssh.getPassphrase());
		}
		if (connection instanceof Connection4) {
			secrets.add(((Connection4) connection).getSSLClientCertPassword());
		}
		for (final EncryptedString secret : secrets) {
			// Absent or empty secrets have nothing to decrypt and do not count against the check.
			if (secret == null || secret.getEncrypted() == null || secret.getEncrypted().length == 0) {
				continue;
			}
			final char[] clear = manager.decryptPassword(secret.getEncrypted(), secret.getIv());
			if (clear == null) {
				return false;
			}
			// The decrypted characters are overwritten so the clear password does not stay in
			// memory.
			Arrays.fill(clear, '*');
		}
		return true;
	}

	/**
	 * Removes every saved password and writes the list.
	 */
	public synchronized void clearPasswords() {
		// Makes sure the list is loaded before the map is used.
		getConnections();
		connections.values().forEach(Connection2::clearPasswords);
		save();
	}

	/**
	 * Re-encrypts every saved password from the old manager's key to the new one's and writes the
	 * list.
	 */
	public synchronized void convertPasswords(EncryptionManager oldManager, EncryptionManager newManager) {
		getConnections();
		for (final Connection2 connection : connections.values()) {
			connection.convertPasswords(oldManager, newManager);
		}
		save();
	}

	private void save() {
		final Path file = getFile();
		// Without a file nothing is written and listeners are not told.
		if (file == null) {
			return;
		}
		// Writing now would replace the file that could not be parsed with whatever little was
		// read, so the save is skipped. Listeners are still told.
		if (unreadable) {
			Logger.error("Not writing the connections over the unreadable file {}", file);
			listeners.forEach(ConnectionChangeListener::lastKnownConnectionInfosChanged);
			return;
		}
		try {
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				codec.writeConnections(connections.values(), out);
			}
		} catch (IOException e) {
			Logger.error(e, "Could not write the connections to {}", file);
		}
		listeners.forEach(ConnectionChangeListener::lastKnownConnectionInfosChanged);
	}

	/**
	 * Adds the connections, replacing saved ones with the same id.
	 */
	public synchronized void storeConnections(List<Connection2> added) {
		getConnections();
		for (final Connection2 connection : added) {
			connections.put(connection.getLocalId(), connection);
		}
		save();
	}

	/**
	 * Replaces the saved connections with the given ids.
	 */
	public synchronized void updateConnections(Map<UUID, Connection2> updated) {
		getConnections();
		connections.putAll(updated);
		save();
	}

	public synchronized void deleteConnections(List<Connection2> deleted) {
		getConnections();
		for (final Connection2 connection : deleted) {
			connections.remove(connection.getLocalId());
		}
		save();
	}

	public void addConnectionListener(ConnectionChangeListener listener) {
		listeners.add(listener);
	}

	public void removeConnectionListener(ConnectionChangeListener listener) {
		listeners.remove(listener);
	}

	public void addListener(ConnectionChangeListener listener) {
		addConnectionListener(listener);
	}

	public void removeListener(ConnectionChangeListener listener) {
		removeConnectionListener(listener);
	}
}
