/*
 * Mutable model of one sort entry whose fields are saved to and restored from a plain map.
 */
package t3.eldanex.mongodb.querycontrols.model;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

public class SortField {
	@Getter(value=AccessLevel.PUBLIC)
	@Setter
	String fieldName = "";
	@Getter
	@Setter
	boolean included = true;
	@Getter(value=AccessLevel.PUBLIC)
	@Setter
	SortOrder sortOrder = SortOrder.ASCENDING;

	/**
	 * The order is stored by enum name, such as DESCENDING, which is what SortOrder.fromString
	 * reads back.
	 */
	public Map toMap() {
		Map result = new HashMap();
		result.put("fieldName", fieldName);
		result.put("isIncluded", included);
		result.put("sortOrder", sortOrder.name());
		return result;
	}

	/**
	 * A missing isIncluded entry throws NullPointerException on unboxing; an unrecognised
	 * sortOrder keeps the ASCENDING default.
	 */
	public static SortField fromMap(Map map) {
		SortField result = new SortField();
		result.setFieldName((String)map.get("fieldName"));
		result.setIncluded(((Boolean)map.get("isIncluded")).booleanValue());
		SortOrder op = SortOrder.fromString((String)map.get("sortOrder"));
		if (op != null)
			result.setSortOrder(op);
		return result;
	}
}
