/*
 * Keeps the process-wide list of saved queries, persists it to a settings file as a JSON map keyed
 * by position, and searches it by text. Loading turns each stored map into a SavedQuery through
 * its JSON form and fills in missing timestamps; saving writes the current items under keys 0 to
 * n-1.
 */
package t3.utils.findquery;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.HistoryList;
import app.utils.JsonFileStore;

public class QueryHistory extends HistoryList {
	
	private static QueryHistory instance;
	
	private QueryHistory() { }
	
	/**
	 * Created lazily on the first call; later calls return the same instance.
	 */
	public static QueryHistory getInstance() {
		if (instance == null) {
			instance = new QueryHistory();
		}
		return instance;
	}
	
	protected String getListKey() {
		return null;
	}
	
	protected String getFileName() {
		return "query-history.settings";
	}

	@Override
	protected List loadItems() {
		List results = loadFromFile();
		// A missing store yields null, which is passed on unchanged.
		if (results == null) return null;
		List queryResults = new ArrayList();
		results.forEach(
				r -> {
					Document doc = new Document((Map)r);
					queryResults.add(new SavedQuery(doc.toJson()));
		});
		return assignMissingTimestamps(queryResults);
	}

	@Override
	public List search(String searchText) {
		List matchingEntries = new ArrayList();
		List results = copyItems();
		// Sorted newest first by timestamp, so a null or empty search returns every item in that
		// order.
		results.sort(
				(Comparator<HistoryItem>) (o1, o2) -> o2.getTimestamp()
		.compareTo(o1.getTimestamp()));
		if (Strings.isNullOrEmpty(searchText)) {
			return results;
		}
		for (Object result : results) {
			HistoryItem r = (HistoryItem)result;
			// An item matches when any string value other than its id contains the text, compared
			// case-sensitively; the break keeps an item from being added once per matching field.
			for (Map.Entry entry : (Set<Map.Entry>) ((SavedQuery)r).toStorableMap().entrySet()) {
				if (HistoryItem.idKey().equals(entry.getKey())) continue;
				Object v = entry.getValue();
				if (v instanceof String) {
					if (((String)v).contains(searchText)) {
						matchingEntries.add(r);
						break;
					}
				}
			}
		}
		return matchingEntries;
	}
	
	protected List loadFromFile() {
		Map json = JsonFileStore.getInstance().load(getStoragePath());
		// No stored data gives null rather than an empty list.
		if (json==null) {
			return null;
		}
		List list = new ArrayList();
		// Entries are keyed by their index; collect them in reverse index order.
		for (int i=json.entrySet().size()-1; 0 <= i; i--) {
			Object item = json.get(Integer.toString(i));
			if (item != null) {
				list.add((Map)item);
			}
		}
		return list;
	}
    
    protected boolean save() {
		Map jsonQueries = new LinkedHashMap();
		List results = copyItems();
		for (int i=0; i < results.size(); i++) {
			SavedQuery entry = (SavedQuery)results.get(i);
			jsonQueries.put(Integer.toString(i), entry.toStorableMap());
		}
		return JsonFileStore.getInstance().save(getStoragePath(), jsonQueries);
	}
	
}
