package app.utils.docsview;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * Keeps the saved state of views (key order, columns, expansion) in a properties file of the
 * application folder, one entry per view key. The file is read on first use and written after
 * each change.
 *
 * @param <T> what a view state is stored for
 */
public abstract class ViewSettingsStore<T> {

	private final String name;
	private final Properties values = new Properties();
	/**
	 * This is guarded by the synchronized public methods, which are the only callers of
	 * ensureLoaded and write.
	 */
	private boolean loaded = false;

	protected ViewSettingsStore(String name) {
		this.name = name;
	}

	/**
	 * The key the state of the given source is stored under; empty when it is not stored.
	 */
	protected abstract Optional<String> lookupKey(QueryKind queryKind, T source);

	protected abstract ViewState decodeValue(String value);

	/**
	 * Stores the state, or drops the entry when the state is empty.
	 */
	public synchronized void save(QueryKind queryKind, T source, ViewState state) {
		Optional<String> key = lookupKey(queryKind, source);
		// A source without a key is not stored, and the file is not even read.
		if (!key.isPresent()) {
			return;
		}
		ensureLoaded();
		// An empty state removes its entry, so the file never holds empty states.
		if (state == null || state.isEmpty()) {
			values.remove(key.get());
		} else {
			values.setProperty(key.get(), state.toXml());
		}
		// The whole file is rewritten on every save; a write error is only logged.
		write();
	}

	/**
	 * The stored state of the source, or null when nothing is stored for it.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <S extends ViewState> S load(QueryKind queryKind, T source) {
		Optional<String> key = lookupKey(queryKind, source);
		if (!key.isPresent()) {
			return null;
		}
		ensureLoaded();
		String value = values.getProperty(key.get());
		// The cast is unchecked: the caller's S must match what decodeValue returns, or a
		// ClassCastException appears at the caller.
		return value == null ? null : (S) decodeValue(value);
	}

	private Path file() {
		return AppPaths.getAppDir().resolve(name + ".properties");
	}

	private void ensureLoaded() {
		if (loaded) {
			return;
		}
		// This is set before reading, so a missing or unreadable file is not read again. The next
		// save writes only what is held in memory.
		loaded = true;
		Path file = file();
		if (!Files.exists(file)) {
			return;
		}
		try (InputStream in = Files.newInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			Logger.error(e, "Could not read view settings from {}", file);
		}
	}

	private void write() {
		Path file = file();
		try (OutputStream out = Files.newOutputStream(file)) {
			values.store(out, "Saved view states");
		} catch (IOException e) {
			Logger.error(e, "Could not write view settings to {}", file);
		}
	}
}
