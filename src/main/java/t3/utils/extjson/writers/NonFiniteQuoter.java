package t3.utils.extjson.writers;

/**
 * Quotes the non-finite values NaN, Infinity and -Infinity.
 */
class NonFiniteQuoter {

    /**
     * The quote character that wraps non-finite values.
     */
    private final String quote = "\"";

    NonFiniteQuoter() {
    }

    /**
     * Adds double quotes to NaN and to values containing Infinity;
     * all other values are returned unchanged.
     */
	public String quoteNonFinite(String value) {
		String ret = value;
		// A contains check catches both Infinity and -Infinity; for example "-Infinity" becomes
		// "\"-Infinity\"".
		if (value.equals("NaN") || value.contains("Infinity")) {
			ret = quote + value + quote;
		}
		return ret;
	}
}
