package app.compare.treeview;

import org.eclipse.jface.viewers.StyledString;

/**
 * Represents a key-value pair with styled string formatting support.
 * 
 */
public class KeyValueRow {
    /** The field key/name */
    private String key;

    /** The styled value with formatting information */
    private StyledString styledValue;

    /**
     * Constructs a KeyValueRow with the specified key and styled value.
     * 
     * @param key The field key/name
     * @param styledValue The styled value with formatting
     */
    public KeyValueRow(String key, StyledString styledValue) {
        // Key and value are stored as given, with no null checks; both stay mutable through the
        // setters.
        this.key = key;
        this.styledValue = styledValue;
    }

    /**
     * Constructs a KeyValueRow with the specified key and plain text value.
     * 
     * @param key The field key/name
     * @param value The plain text value
     */
    public KeyValueRow(String key, String value) {
        // The plain text is wrapped in a StyledString with no style ranges.
        this(key, new StyledString(value));
    }

    /**
     * Gets the field key/name.
     * 
     * @return The field key
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the field key/name.
     * 
     * @param key The field key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Gets the styled value.
     * 
     * @return The styled value
     */
    public StyledString getStyledValue() {
        return styledValue;
    }

    /**
     * Sets the styled value.
     * 
     * @param styledValue The styled value to set
     */
    public void setStyledValue(StyledString styledValue) {
        this.styledValue = styledValue;
    }

    /**
     * Returns a string representation of this KeyValueRow.
     * 
     * @return A string containing the key and value information
     */
    @Override
    public String toString() {
        // The value part uses StyledString's own toString().
        return "KeyValueRow{" +
                "key='" + key + '\'' +
                ", value='" + styledValue + '\'' +
                '}';
    }
}
