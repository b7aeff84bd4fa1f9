/*
 * Mutable model of one projection entry, with Lombok-generated accessors, that converts to and
 * from a plain map.
 */
package t3.eldanex.mongodb.querycontrols.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProjectionField {
	private String fieldName = "";
	private boolean included = true;
	private ProjectionOperator operator = ProjectionOperator.INCLUDE;
	/**
	 * For slice
	 */
	private int elemToSkip = 0;
	/**
	 * For slice
	 */
	private int elemToReturn = 1;
	/**
	 * For custom
	 */
	private Object customValue = null;

	/**
	 * Checks only elemToSkip; elemToReturn plays no part.
	 */
	public boolean skipsNothing() { return elemToSkip == 0; }

	/**
	 * The keys differ from the field names and fromMap reads the same keys back; the operator is
	 * stored by enum name, such as SLICE, not by its display string.
	 */
	public Map toMap() {
		var result = new HashMap();
		result.put("fieldName", fieldName);
		result.put("isIncluded", included);
		result.put("projectionOperator", operator.name());
		result.put("elemToSkip", elemToSkip);
		result.put("elemToReturn", elemToReturn);
		result.put("customProjectionValue", customValue);
		return result;
	}

	/**
	 * A missing isIncluded, elemToSkip or elemToReturn entry throws NullPointerException on
	 * unboxing; an empty or unknown operator name leaves the INCLUDE default.
	 */
	public static ProjectionField fromMap(Map map) {
		var result = new ProjectionField();
		result.setFieldName((String)map.get("fieldName"));
		result.setIncluded(((Boolean)map.get("isIncluded")).booleanValue());
		var op = ProjectionOperator.fromString((String)map.get("projectionOperator"));
		if (op != null)
			result.setOperator(op);
		result.setElemToSkip(((Integer)map.get("elemToSkip")).intValue());
		result.setElemToReturn(((Integer)map.get("elemToReturn")).intValue());
		result.setCustomValue(map.get("customProjectionValue"));
		return result;
	}
}
