package eldanex.gui.recent;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.JsonFileStore;

/**
 * A persisted list of saved items of one kind. The items are read on first use and the whole list
 * is written back after every change.
 */
public abstract class BookmarkStore {

	/**
	 * Key of the list in the stored file. save always writes this form.
	 */
	private static final String LIST_KEY = "items";

	protected List<HistoryItem> items;

	/** Reads the stored items; the result says whether they were repaired and must be saved. */
	protected abstract LoadResult loadState();

	protected abstract Path getStoragePath();

	/**
	 * The stored maps, or null when nothing could be read. They are stored as a list, or (as a
	 * subclass may write them) under their list index.
	 */
	protected List loadMaps() {
		Map stored = JsonFileStore.getInstance().load(getStoragePath());
		// Null from the file store means nothing could be read.
		if (stored == null) {
			return null;
		}
		if (stored.get(LIST_KEY) instanceof List) {
			return (List) stored.get(LIST_KEY);
		}
		// Otherwise the map is read as index to item; a single non-numeric key makes the whole
		// file unreadable (null).
		List keys = new ArrayList(stored.keySet());
		if (!keys.stream().allMatch(k -> StringUtils.isNumeric(String.valueOf(k)))) {
			return null;
		}
		// Numeric order, so key "10" follows "9" rather than "1".
		keys.sort(Comparator.comparingInt(k -> Integer.parseInt(String.valueOf(k))));
		List maps = new ArrayList();
		for (Object key : keys) {
			maps.add(stored.get(key));
		}
		return maps;
	}

	/** Gives items without a time stamp the current time. */
	protected List assignMissingTimestamps(List items) {
		Instant now = Instant.now();
		for (Object item : items) {
			if (((HistoryItem) item).getTimestamp() == null) {
				((HistoryItem) item).setTimestamp(now);
			}
		}
		return items;
	}

	/** Gives items without an id a new random one. */
	protected List assignMissingIds(List items) {
		for (Object item : items) {
			if (((HistoryItem) item).getId() == null) {
				((HistoryItem) item).setId(UUID.randomUUID());
			}
		}
		return items;
	}

	private synchronized List<HistoryItem> items() {
		if (items == null) {
			LoadResult result = loadState();
			// The field must be set before save, because save reads the field, not items().
			items = new ArrayList<>(result.getItems());
			// A repaired load is written back at once, so the repair is not repeated on the next
			// run.
			if (result.isSaveNeeded()) {
				save();
			}
		}
		return items;
	}

	public synchronized List<HistoryItem> copyItems() {
		return new ArrayList<>(items());
	}

	/** A copy of the items ordered by name, ignoring case, as the query manager lists them. */
	public synchronized List<HistoryItem> getSortedItems() {
		List<HistoryItem> sorted = new ArrayList<>(items());
		// Null names sort as empty strings, so they come first.
		sorted.sort(Comparator.comparing(item -> Objects.toString(item.getName(), ""), String.CASE_INSENSITIVE_ORDER));
		return sorted;
	}

	/** Adds the item, or replaces the stored item with the same id. */
	public synchronized boolean upsert(HistoryItem item) {
		List<HistoryItem> list = items();
		// Matching is by id only. An item with a null id matches the first stored item whose id is
		// also null.
		int index = indexOf(item);
		if (index < 0) {
			list.add(item);
		} else {
			list.set(index, item);
		}
		return save();
	}

	/** Puts the replacement where the origin was, or adds it when the origin is not stored. */
	public synchronized boolean replace(HistoryItem origin, HistoryItem replacement) {
		List<HistoryItem> list = items();
		int index = indexOf(origin);
		if (index < 0) {
			list.add(replacement);
		} else {
			list.set(index, replacement);
		}
		return save();
	}

	public synchronized boolean removeAll(Collection<HistoryItem> toRemove) {
		boolean changed = false;
		for (HistoryItem item : toRemove) {
			int index = indexOf(item);
			if (index >= 0) {
				// Each removal shifts later items, so indexOf runs again for every item to remove.
				items().remove(index);
				changed = true;
			}
		}
		// Writes only when something was removed. With nothing removed it reports success without
		// saving.
		return !changed || save();
	}

	private int indexOf(HistoryItem item) {
		List<HistoryItem> list = items();
		for (int i = 0; i < list.size(); i++) {
			if (Objects.equals(list.get(i).getId(), item.getId())) {
				return i;
			}
		}
		return -1;
	}

	/** Writes all items back; subclasses that store another form override it. */
	public boolean save() {
		List<Map> maps = new ArrayList<>();
		// Uses the field: calling save before the items are loaded throws NullPointerException.
		for (HistoryItem item : items) {
			maps.add(item.buildMap());
		}
		Map stored = new LinkedHashMap();
		stored.put(LIST_KEY, maps);
		return writeMap(stored);
	}

	/** Writes the given map as the store's file. */
	protected boolean writeMap(Map<String, Object> stored) {
		boolean saved = JsonFileStore.getInstance().save(getStoragePath(), stored);
		// A failed write is only logged; the change stays in the in-memory list.
		if (!saved) {
			Logger.warn("Could not save " + getStoragePath());
		}
		return saved;
	}
}
