/*
 * Persists one captured index configuration per connection, database and collection under an
 * indexManager folder in the application home directory, and can read or delete it again. Each
 * file is a zip holding one entry named 3t.indexManager, whose content is the XStream XML of
 * IndexInfo.toMap(). Loading reverses this through IndexInfo.fromMap. Load, save and delete each
 * return early, with null or no action, when the connection is null or FilePathUtils.allNotBlank
 * rejects the database or collection name.
 */
package app.eldanex.gui.index;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.index.model.IndexInfo;
import app.eldanex.gui.index.util.FilePathUtils;
import app.utils.AppPaths;
import app.utils.XStreamFactory;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Reads/writes settings from/to disk that are used by index-manager.
 */
public class IndexConfigStore {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static IndexConfigStore instance;
	private final Path indexDirectory;


	private IndexConfigStore() {
		indexDirectory = Paths.get(AppPaths.getHomeAppDir().toString(), "indexManager");
	}

	public static IndexConfigStore getInstance() {
		if (null == instance) {
			instance = new IndexConfigStore();
		}
		return instance;
	}

	public Path getIndexDirectory() {
		return indexDirectory;
	}

	public IndexInfo loadIndexConfig(Connection3 connection, String dbName, String collName) {
		if (null == connection || !FilePathUtils.allNotBlank(dbName, collName)) {
			return null;
		}
		// The file is keyed by the connection config's id as a string, so two connections with the
		// same database and collection names get separate files.
		Path failedConfig = getFailedConfigPath(connection.getConfig().getId().toString(), dbName, collName);
		if (!Files.exists(failedConfig)) {
			Logger.info("Index configuration file does not exists: " + indexDirectory);
			return null;
		}
		return readIndexConfig(failedConfig);
	}

	private IndexInfo readIndexConfig(Path filePath) {
		XStream xstream = XStreamFactory.createXStream();
		try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(filePath)))) {
			ZipEntry entry = in.getNextEntry();
			// Only the first zip entry is checked. An empty archive, or a first entry with another
			// name, shows the load error and yields null.
			if (null == entry || !entry.getName().equals("3t.indexManager")) {
				showLoadError(new IllegalStateException(), indexDirectory);
			} else {
				return IndexInfo.fromMap((Map) xstream.fromXML(in));
			}
		} catch (Exception e) {
			// Any read or parse failure is reported in a dialog and the log instead of being
			// thrown, so callers only see a null result.
			showLoadError(e, indexDirectory);
		}
		return null;
	}


	public void saveFailedIndexConfig(IndexInfo idxConfig, Connection3 connection, String dbName, String collName) {
		if (null == connection || !FilePathUtils.allNotBlank(dbName, collName)) {
			return;
		}
		try {
			String connectionId = connection.getConfig().getId().toString();
			Path indexDirPath = getIndexDirectoryFor(connectionId, dbName, collName);
			// The per-collection directory is created first, with any missing parents, so that
			// opening the config file for writing has a folder to write into.
			if (Files.exists(indexDirPath) == false) {
				Files.createDirectories(indexDirPath);
			}

			Path indedConfigFilePath = getFailedConfigPath(connectionId, dbName, collName);
			// Files.newOutputStream with no options creates or truncates the file, so each save
			// replaces the previous capture.
			try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(indedConfigFilePath)))) {
				XStream xstream = XStreamFactory.createXStream();
				out.putNextEntry(new ZipEntry("3t.indexManager"));
				xstream.toXML(idxConfig.toMap(), out);
			}
		} catch (Exception e) {
			// Save failures are only logged; unlike load errors, no dialog is shown.
			Logger.error("Error while capturing the failed index settings " + e);
		}
	}

	public void deleteFailedIndexConfig(Connection3 connection, String db, String coll) {
		if (null == connection || !FilePathUtils.allNotBlank(db, coll)) {
			return;
		}
		Path actualConfigPath = getFailedConfigPath(connection.getConfig().getId().toString(), db, coll);
		// Deleting a capture that was never saved is not an error; it is logged at info level and
		// skipped.
		if (!Files.exists(actualConfigPath)) {
			Logger.info("Index configuration file does not exists: " + indexDirectory);
			return;
		}
		try {
			Files.delete(actualConfigPath);
		} catch (IOException e) {
			Logger.error(e, "Failed to delete index configuration from the path " + indexDirectory);
		}
	}

	public Path getIndexDirectoryFor(String connectionId, String dbName, String collName) {
		return indexDirectory.resolve(FilePathUtils.resolvePath(connectionId, dbName, collName));
	}

	public Path getFailedConfigPath(String connectionId, String dbName, String collName) {
		return indexDirectory.resolve(FilePathUtils.resolvePath(connectionId, dbName, collName, "failedIndexConfiguration.properties"));
	}

	private void showLoadError(Exception e, Path indexDirPath) {
		MessageDialogs.showError(AppWindow.getShell(), "Failed to load index configuration", "Unable to load file '" + indexDirPath + "'", e);
		Logger.error(e, "Failed to load index configuration from the path " + indexDirPath + " (unable to load file)");
	}
}
