package t3.utils.export.formatoptions;

import java.util.EnumSet;

import app.utils.Marker;

/**
 * BOLD_ITALIC reports both bold and italic, and NONE reports neither.
 */
public enum ExcelOptions$HeadersFont implements Marker {
    NONE("none"), BOLD("bold"), ITALIC("italic"), BOLD_ITALIC("bold_italic");

    private final String description;

    private ExcelOptions$HeadersFont(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
    
    public boolean italicFont() {
        return this == ITALIC || this == BOLD_ITALIC;
    }    

    public boolean boldFont() {
        return this == BOLD || this == BOLD_ITALIC;
    }

    /**
     * Matches the lowercase description, such as "bold_italic", not the constant name. Unknown or
     * null throws NoSuchElementException.
     */
    public static ExcelOptions$HeadersFont fromString(String key) {

        return EnumSet.allOf(ExcelOptions$HeadersFont.class).stream()
                .filter(s -> s.getDescription().equals(key))
                .findAny().orElseThrow();
    }

    @Override
    public String toString() {
        return getDescription();
    }

}
