/*
 * Lists the operators offered for a single field condition, each carrying the display text that
 * toString returns. getByString maps that text back to a constant, and the is...Operator
 * predicates group constants by the kind of value they fit. The groups overlap, so EQUALS and
 * NOT_EQUAL belong to the array, number, text and all-types groups alike.
 */
package t3.eldanex.mongodb.filter;

/**
 * Defines operators used in simple queries.
 */
public enum FieldOperator {

	EQUALS("equals"),
	NOT_EQUAL("doesn't equal"),
	CONTAINS("contains"),
	DOES_NOT_CONTAIN("doesn't contain"),
	STARTS_WITH("starts with"),
	DOES_NOT_START_WITH("doesn't start with"),
	ENDS_WITH("ends with"),
	DOES_NOT_END_WITH("does not end with"),
	IS_NULL("is null"),
	IS_NOT_NULL("isn't null"),
	EXISTS("exists"),
	DOES_NOT_EXIST("doesn't exist"),
	IN("in"),
	NIN("not in"),
	ALL("array contains all"),
	GT(">"),
	GTE(">="),
	LT("<"),
	LTE("<="),
	LELE("<= ... <="),
	LTLE("< ... <="),
	LELT("<= ... <"),
	LTLT("< ... <"),
	TYPE("has type"),
	DOES_NOT_HAVE_TYPE("doesn't have type"),
	TEXT_INDEX_SEARCH("text index search"),
	CUSTOM("(custom)");

	private final String description;

	FieldOperator(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}

	/**
	 * Matches on the display description, not the constant name: "<=" returns LTE, while "LTE",
	 * null or any unknown text returns null.
	 */
	public static FieldOperator getByString(String opStr) {
		for (FieldOperator operator : values()) {
			if (operator.toString().equals(opStr)) {
				return operator;
			}
		}
		return null;
	}

	/**
	 * True only for the four two-bound operators LELE, LTLE, LELT and LTLT, whose descriptions
	 * show which end of the range is inclusive.
	 */
	public boolean isRangeOperator() {
		if (this == LELE) {
			return true;
		}
		if (this == LTLE) {
			return true;
		}
		if (this == LELT) {
			return true;
		}
		if (this == LTLT) {
			return true;
		}
		return false;
	}

	public boolean isArrayOperator() {
		return equals(EQUALS) || equals(NOT_EQUAL) || equals(IN) || equals(NIN) || equals(ALL);
	}

	/**
	 * Every range operator also counts as a number operator, and as a text operator below.
	 */
	public boolean isNumberOperator() {
		return equals(EQUALS) || equals(NOT_EQUAL) || equals(GT) || equals(GTE) || equals(LT) || equals(LTE) ||
			isRangeOperator();
	}

	public boolean isTextOperator() {
		return equals(EQUALS) || equals(NOT_EQUAL) || equals(CONTAINS) || equals(DOES_NOT_CONTAIN) ||
			equals(STARTS_WITH) || equals(DOES_NOT_START_WITH) || equals(ENDS_WITH) || equals(DOES_NOT_END_WITH) ||
			equals(GT) || equals(GTE) || equals(LT) || equals(LTE) || isRangeOperator();
	}

	/**
	 * CUSTOM belongs to this group alone.
	 */
	public boolean isOperatorApplicableForAll() {
		return equals(EQUALS) || equals(NOT_EQUAL) || equals(IS_NULL) || equals(IS_NOT_NULL) || equals(EXISTS) ||
			equals(DOES_NOT_EXIST) || equals(TYPE) || equals(DOES_NOT_HAVE_TYPE) || equals(CUSTOM);
	}

}
