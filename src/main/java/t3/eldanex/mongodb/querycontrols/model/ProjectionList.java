/*
 * Ordered list of ProjectionField entries with inclusion checks and a map form that nests each
 * field's map under one key.
 */
package t3.eldanex.mongodb.querycontrols.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

@SuppressWarnings("rawtypes")
public class ProjectionList {
	@Getter
	final List<ProjectionField> items = new ArrayList<>();

	public void add(ProjectionField field) { items.add(field); }
	public void insert(int index, ProjectionField field) { items.add(index, field); }
	public void remove(ProjectionField field) { items.remove(field); }
	public void clear() { items.clear(); }

	public boolean hasIncluded() { return items.stream().anyMatch(ProjectionField::isIncluded); }

	/**
	 * For an empty list this is true while hasIncluded is false, as stream allMatch and anyMatch
	 * give.
	 */
	public boolean allIncluded() { return items.stream().allMatch(ProjectionField::isIncluded); }

	/**
	 * Items go into the nested list in order, so fromMap restores the same sequence.
	 */
	@SuppressWarnings("unchecked")
	public Map toMap() {
		var map = new HashMap();
		var list = new ArrayList();
		for (var item : items)
			list.add(item.toMap());
		map.put("projectionStateMembers", list);
		return map;
	}

	/**
	 * Without the projectionStateMembers key the loop throws NullPointerException; each element
	 * must have the shape ProjectionField.toMap writes.
	 */
	@SuppressWarnings("unchecked")
	public static ProjectionList fromMap(Map map) {
		var result = new ProjectionList();
		var ipList = (List<Map>)map.get("projectionStateMembers");
		for (var itemMap : ipList)
			result.add(ProjectionField.fromMap(itemMap));
		return result;
	}
}
