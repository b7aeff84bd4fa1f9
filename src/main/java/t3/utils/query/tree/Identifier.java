package t3.utils.query.tree;

/**
 * A reference to a field or table.
 */
public class Identifier extends Expression {

	protected Identifier(String path) {
		super(unquote(path));
	}

	public String getPath() {
		return (String)getWrappedValue();
	}

	/**
	 * Gets the name of the table, for a dotted expression like "myTable.myField".
	 *
	 * @return Name of the table (which could be an alias, and may be empty)
	 */
	public String getTableName() {
		// Only the first dot splits the path: "t.a.b" gives table "t". With no dot the table name
		// is "".
		int index = getPath().indexOf('.');
		return index >= 0 ? getPath().substring(0, index) : "";
	}

	/**
	 * Gets the name of the unqualified field, for a dotted expression like
	 * "myTable.myField".
	 *
	 * @return Name of the field
	 */
	public String getFieldName() {
		int index = getPath().indexOf('.');
		return index >= 0 ? getPath().substring(index + 1) : getPath();
	}

	/** {@inheritDoc} */
	public String toString() {
		return String.format("%s (IDENTIFIER)", quote(getPath()));
	}

	/**
	 * Removes enclosing backticks or square brackets from the given
	 * identifier string
	 *
	 * @param value Existing identifier string
	 * @return Unquoted identifier
	 */
	public static String unquote(String value) {
		// For example, "`a``b`" becomes a`b. Brackets get no inner unescaping, so "[a b]" becomes
		// "a b".
		if (hasDelimiters(value, "``")) {
			// doubled backticks represent an actual backtick inside the identifier
			value = value.substring(1, value.length() - 1).replaceAll("``", "`");
		} else if (hasDelimiters(value, "[]")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Escapes embedded quotes in an identifier string
	 *
	 * @param value Existing identifier string
	 * @return Escaped identifier string
	 */
	public static String quote(String value) {
		// Embedded double quotes are doubled, so a"b is rendered as "a""b".
		return String.format("\"%s\"", value.replace("\"", "\"\""));
	}

	/** {@inheritDoc} */
	@Override
	public void accept(ExpressionVisitor v) {
		v.visitField(this);
	}

	private static boolean hasDelimiters(String value, String delimeters) {
		// delimeters holds the opening character followed by the closing one. Only the first and
		// last characters are tested.
		return value.startsWith(delimeters.substring(0, 1)) && value.endsWith(delimeters.substring(1, 2));
	}
	
	/**
	 * True when both name the same field, qualified by a table or not: "t.a" and "a".
	 */
	public boolean sameField(Identifier other) {
		return getPath().equals(other.getPath()) || getFieldName().equals(other.getFieldName())
				&& (getTableName().isEmpty() || other.getTableName().isEmpty());
	}

	public boolean isParentOf(Identifier other) {
		// The trailing dot keeps "ab" from counting as a parent of "abc", while "a" is a parent of
		// "a.b".
		return other.getPath().startsWith(getPath() + ".");
	}
}
