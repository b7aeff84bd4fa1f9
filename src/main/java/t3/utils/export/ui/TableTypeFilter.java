/*
 * Choices for narrowing tables by type, each pairing a display label with a keyword matched
 * against a table's type string.
 */
package t3.utils.export.ui;

public enum TableTypeFilter {
    ALL("All", null),
    TABLE("Tables", "TABLE"),
    VIEW("Views", "VIEW"),
    SYSTEM("System Tables", "SYSTEM");

    private final String displayString;
    private final String filterKeyword;

    TableTypeFilter(String displayString, String filterKeyword) {
        this.displayString = displayString;
        this.filterKeyword = filterKeyword;
    }

    public boolean matchesFilter(String tableType) {
        // SYSTEM matches any type containing "SYSTEM", such as "SYSTEM TABLE"; other constants
        // need an exact match, so ALL, whose keyword is null, matches no non-null type.
        if (this.equals(SYSTEM)) {
            return tableType.contains(SYSTEM.filterKeyword);
        } else {
            return tableType.equals(this.filterKeyword);
        }
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getFilterKeyword() {
        return filterKeyword;
    }

    public static TableTypeFilter fromDisplayString(String displayString) {
        return switch (displayString) {
            case "Tables" -> TABLE;
            case "Views" -> VIEW;
            case "System Tables" -> SYSTEM;
            // Any unrecognised label falls back to ALL.
            default -> ALL;
        };
    }


}
