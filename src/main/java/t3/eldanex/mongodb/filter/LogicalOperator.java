/*
 * Logical operators for query conditions. Each pairs a display description, a query operator name,
 * an array-element flag and two connective labels. Lookup works either by description, with a
 * fallback to older description texts, or by operator name.
 */
package t3.eldanex.mongodb.filter;

public enum LogicalOperator {
				
	AND("Match all ($and)","$and",false, "Where", "And"), 
	OR("Match any ($or)","$or",false, "Either", "Or"), 
	NOR("Match none ($nor)","$nor",false, "Neither", "Nor"), 
	ELEM_MATCH("Has array element(s) matching","$elemMatch",true, "With", "And"), 
	NOT_ELEM_MATCH("Has no array element matching","$notElemMatch",true, "Neither", "Nor");
	
	private final String description; 
	private final String internalName; 
	private final boolean  isElemMatch;	

	private final String firstLabel; 
	private final String combinationLabel;

	private LogicalOperator(String description, String internalName, boolean isElemMatch, String firstLabel, String combinationLabel) {
		this.description = description;
		this.internalName = internalName;
		this.isElemMatch = isElemMatch;
		this.firstLabel = firstLabel;
		this.combinationLabel = combinationLabel;
	}
	/**
	 * The current descriptions are tried first, then the older spellings such as "Match all of
	 * ($and)". Unknown text and null both yield null.
	 */
	public static LogicalOperator getByString(String text)  {
		for (LogicalOperator op: values()) {
			if (op.toString().equals(text)) return op;
		}
		return getByV1String(text);
	}
	
	private static LogicalOperator getByV1String(String text) {
		if ("Match all of ($and)".equals(text)) return AND;
		if ("Match any of ($or)".equals(text)) return OR;
		if ("Match none of ($nor)".equals(text)) return NOR;
		if ("Has array element(s) matching".equals(text)) return ELEM_MATCH;
		if ("Has no array elements matching".equals(text)) return NOT_ELEM_MATCH;
		return null;
	}
	
	/**
	 * The text must match the operator name exactly, so "$or" gives OR. Unknown text or null gives
	 * null.
	 */
	public static LogicalOperator getByInternalName(String text) {
		for (var op: values()) {
			if (op.internalName.equals(text)) return op;
		}
		return null;
	}
	/**
	 * Returning the description means getByString(op.toString()) gives op back.
	 */
	@Override
	public String toString() {
		return description;
	}
	public String getInternalName() {	
		return internalName;
	}
	public boolean isElemMatch() {	
		return isElemMatch;
	}
	public String getFirstLabel() {
		return firstLabel;
	}
	public String getCombinationLabel() {
		return combinationLabel;
	}
}
