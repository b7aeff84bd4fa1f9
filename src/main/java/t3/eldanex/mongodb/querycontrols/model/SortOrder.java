/*
 * Sort directions, each with a capitalised label for display.
 */
package t3.eldanex.mongodb.querycontrols.model;

import com.google.common.base.Strings;

public enum SortOrder {
	ASCENDING("Ascending"),
	DESCENDING("Descending");
	
	private String sortOrder;

	SortOrder(String sortOrder) {
		this.sortOrder=sortOrder;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * Only the constant name matches, case-sensitively: "DESCENDING" succeeds but "Descending"
	 * returns null, as do null and empty input.
	 */
	public static SortOrder fromString(String s) {
		if (Strings.isNullOrEmpty(s))
			return null;
		for (var p:SortOrder.values()) {
			if (s.equals(p.name()))
				return p;
		}
		return null;
	}
}
