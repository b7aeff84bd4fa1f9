/*
 * Ordered list of SortField entries with inclusion checks and a map form nesting each field's map
 * under sortStateMembers, in the same shape as ProjectionList.
 */
package t3.eldanex.mongodb.querycontrols.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

public class SortList {
	@Getter
	final List<SortField> items = new ArrayList<>();

	public void add(SortField field) { items.add(field); }
	public void insert(int index, SortField field) { items.add(index, field); }
	public void remove(SortField field) { items.remove(field); }
	public void clear() { items.clear(); }

	public boolean hasIncluded() { return items.stream().anyMatch(SortField::isIncluded); }

	/**
	 * True for an empty list, while hasIncluded is then false.
	 */
	public boolean allIncluded() { return items.stream().allMatch(SortField::isIncluded); }

	public Map toMap() {
		var map = new HashMap();
		var list = new ArrayList();
		for (var item : items)
			list.add(item.toMap());
		map.put("sortStateMembers", list);
		return map;
	}

	/**
	 * Expects the list that toMap writes; without the sortStateMembers key the loop throws
	 * NullPointerException, and entries are added in stored order.
	 */
	@SuppressWarnings("unchecked")
	public static SortList fromMap(Map map) {
		var result = new SortList();
		var list = (List<Map>)map.get("sortStateMembers");
		for (var itemMap : list)
			result.add(SortField.fromMap(itemMap));
		return result;
	}
}
