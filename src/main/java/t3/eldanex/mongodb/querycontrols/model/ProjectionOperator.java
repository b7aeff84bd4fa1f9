/*
 * Kinds of projection for a field, each carrying a label for display.
 */
package t3.eldanex.mongodb.querycontrols.model;

import com.google.common.base.Strings;

public enum ProjectionOperator {
	INCLUDE("include"),
	EXCLUDE("exclude"),
	SLICE("slice"),
	CUSTOM("(custom)");
	private String displayString;

	ProjectionOperator(String displayString) {
		this.displayString = displayString;
	}

	public String getDisplayString() { return displayString; }
	
	/**
	 * Matches the constant name only, case-sensitively: "SLICE" gives SLICE, while the label
	 * "slice" gives null, as do null and empty input.
	 */
	public static ProjectionOperator fromString(String s) {
		if (Strings.isNullOrEmpty(s))
			return null;
		for (var p:ProjectionOperator.values()) {
			if (s.equals(p.name()))
				return p;
		}
		return null;
	}
}
