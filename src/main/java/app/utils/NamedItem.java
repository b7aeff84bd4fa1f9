package app.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * The singular and plural name of a kind of item, e.g. "query" and "queries", in lower case and
 * capitalized for titles.
 */
public class NamedItem {

    private final String singular;
    private final String plural;

    public NamedItem(String singular, String plural) {
        this.singular = singular;
        this.plural = plural;
    }

    /** "query" */
    public String getSingular() {
        return singular;
    }

    /** "queries" */
    public String getPluralName() {
        return plural;
    }

    /** "Query" */
    public String getTitle() {
        // capitalize changes only the first character, so "query" becomes "Query"; a null name
        // stays null.
        return StringUtils.capitalize(singular);
    }

    /** "Queries" */
    public String getPluralTitle() {
        return StringUtils.capitalize(plural);
    }

    /**
     * Returns the same value as getSingular.
     */
    public String getTypeName() {
        return singular;
    }

    @Override
    public String toString() {
        // The singular name, so the item can be shown wherever text is expected.
        return singular;
    }

}
