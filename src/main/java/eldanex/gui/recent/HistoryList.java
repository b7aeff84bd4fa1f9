package eldanex.gui.recent;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.utils.AppPaths;
import app.utils.JsonFileStore;

/**
 * A history of the queries or scripts a user ran, newest first and bounded by a capacity. It is
 * read from its settings file on first use and written back after every change.
 */
public abstract class HistoryList {

	/**
	 * Lower bound for capacity is 1, enforced in setCapacity, so the newest entry is never trimmed
	 * away.
	 */
	private static final int DEFAULT_CAPACITY = 100;

	private int capacity = DEFAULT_CAPACITY;
	/**
	 * Null until the first access through entries(); once loaded it is kept newest first by
	 * timestamp.
	 */
	private List items;

	/** The key the entries are stored under; null stores them under their list index. */
	protected abstract String getListKey();

	protected abstract String getFileName();

	/** The stored entries, or null when nothing could be read. */
	protected abstract List loadItems();

	public static int getDefaultCapacity() {
		return DEFAULT_CAPACITY;
	}

	public synchronized void setCapacity(int capacity) {
		// A capacity of 0 or less becomes 1. Shrinking drops the oldest entries and saves only if
		// the list was already loaded and something was removed.
		this.capacity = Math.max(1, capacity);
		if (items != null && items.size() > this.capacity) {
			items.subList(this.capacity, items.size()).clear();
			save();
		}
	}

	protected Path getStoragePath() {
		return AppPaths.getAppRoamingFile(getFileName());
	}

	/** The stored maps, or null when the file is missing or unreadable. */
	protected List loadFromFile() {
		Map stored = JsonFileStore.getInstance().load(getStoragePath());
		if (stored == null) {
			return null;
		}
		if (getListKey() == null) {
			List keys = new ArrayList(stored.keySet());
			// Numeric keys are read in numeric order, so "0", "1", ..., "10" come back in that
			// order rather than string order ("10" before "2"). Other keys sort last.
			keys.sort(Comparator.comparingInt(k -> StringUtils.isNumeric(String.valueOf(k)) ? Integer.parseInt(String.valueOf(k)) : Integer.MAX_VALUE));
			List values = new ArrayList();
			for (Object key : keys) {
				values.add(stored.get(key));
			}
			return values;
		}
		Object list = stored.get(getListKey());
		// A value under the key that is not a list reads as nothing stored.
		return list instanceof List ? (List) list : null;
	}

	/** Gives entries without a time stamp the current time. */
	protected List assignMissingTimestamps(List entries) {
		Instant now = Instant.now();
		for (Object entry : entries) {
			if (((HistoryItem) entry).getTimestamp() == null) {
				((HistoryItem) entry).setTimestamp(now);
			}
		}
		return entries;
	}

	private synchronized List entries() {
		if (items == null) {
			List loaded = loadItems();
			items = loaded == null ? new ArrayList() : new ArrayList(loaded);
			// Sorts newest first. Every loaded entry must have a timestamp here;
			// assignMissingTimestamps can supply one.
			items.sort((a, b) -> ((HistoryItem) b).getTimestamp().compareTo(((HistoryItem) a).getTimestamp()));
		}
		return items;
	}

	public synchronized List copyItems() {
		// Callers get a copy, so changing it touches neither the history nor the file.
		return new ArrayList(entries());
	}

	/** Puts the entry first; an older entry with the same text is dropped. */
	public synchronized void add(HistoryItem item) {
		List list = entries();
		// Dropping an equal-text entry first moves a re-run to the top instead of listing it
		// twice.
		list.removeIf(old -> ((HistoryItem) old).sameTextAs(item));
		if (item.getTimestamp() == null) {
			item.setTimestamp(Instant.now());
		}
		list.add(0, item);
		// Trimming after the insert drops the oldest entries. For example, with capacity 100, the
		// 101st entry falls off.
		if (list.size() > capacity) {
			list.subList(capacity, list.size()).clear();
		}
		save();
	}

	/** The entries whose text contains the search text, newest first; all of them for a blank text. */
	public synchronized List search(String searchText) {
		List result = new ArrayList();
		for (Object entry : entries()) {
			HistoryItem item = (HistoryItem) entry;
			if (StringUtils.isBlank(searchText) || StringUtils.containsIgnoreCase(item.getContent(), searchText)
					|| StringUtils.containsIgnoreCase(item.getName(), searchText)) {
				result.add(item);
			}
		}
		return result;
	}

	/** Removes the given entries; true when any of them was stored. */
	public synchronized boolean removeAll(List<HistoryItem> toRemove) {
		// Matches by the items' equals and saves only when something was actually removed.
		if (entries().removeAll(toRemove)) {
			save();
			return true;
		}
		return false;
	}

	public synchronized void clear() {
		entries().clear();
		save();
	}

	/** Writes all entries back; subclasses that store another form override it. */
	protected boolean save() {
		Map stored = new LinkedHashMap();
		List maps = new ArrayList();
		// Reads the field directly, so every caller has loaded it through entries() first.
		for (Object item : items) {
			maps.add(((HistoryItem) item).buildMap());
		}
		if (getListKey() == null) {
			// Index keys "0" to "n-1" follow the newest-first order that the numeric sort in
			// loadFromFile restores.
			for (int i = 0; i < maps.size(); i++) {
				stored.put(String.valueOf(i), maps.get(i));
			}
		} else {
			stored.put(getListKey(), maps);
		}
		return JsonFileStore.getInstance().save(getStoragePath(), stored);
	}
}
