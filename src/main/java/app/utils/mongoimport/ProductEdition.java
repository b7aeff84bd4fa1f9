package app.utils.mongoimport;

/**
 * Which program created an import configuration: this one, or an import of a Hackolade model.
 */
public enum ProductEdition {
	T3,
	HACKOLADE;

	/**
	 * A null or unknown name gives T3.
	 */
	public static ProductEdition valueOrDefault(String name) {
		for (ProductEdition edition : values()) {
			// Matching is exact and case-sensitive on the constant name, so "t3" falls through to
			// the default.
			if (edition.name().equals(name)) {
				return edition;
			}
		}
		return T3;
	}
}
