/*
 * View modes, each with a lowercase properties string. The two methods convert in both directions.
 */
package t3.utils.ad.enums;

public enum ViewMode {
    TREE_VIEW,
    TABLE_VIEW,
    JSON_VIEW,
    ;

    public String toPropertiesString() {
        return switch (this) {
            case TREE_VIEW -> "tree_view";
            case TABLE_VIEW -> "table_view";
            case JSON_VIEW -> "json_view";
            default -> "tree_view";
        };
    }

    public static ViewMode fromPropertiesString(final String propertiesString) {
        // Unknown strings fall back to TREE_VIEW, and a null argument throws NullPointerException,
        // as any switch on a String does.
        return switch (propertiesString) {
            case "tree_view" -> TREE_VIEW;
            case "table_view" -> TABLE_VIEW;
            case "json_view" -> JSON_VIEW;
            default -> TREE_VIEW;
        };
    }


}
