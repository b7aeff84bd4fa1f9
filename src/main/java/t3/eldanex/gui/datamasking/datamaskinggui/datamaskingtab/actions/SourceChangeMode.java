package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * What happens to a unit's masking configuration when its source collection changes; the options
 * of the source change dialog, in this order.
 */
enum SourceChangeMode {
    /**
     * Declaration order is the dialog order, because getIndex returns the ordinal. Reordering
     * moves the options and DEFAULT's position.
     */
    CREATE_NEW_CONFIGURATION("Scan the new source and create a default configuration"),
    KEEP_CURRENT_CONFIGURATION("Keep the current configuration");

    /** The option selected when the dialog opens. */
    static final SourceChangeMode DEFAULT = CREATE_NEW_CONFIGURATION;

    private final String description;

    SourceChangeMode(String description) {
        this.description = description;
    }

    String getDescription() {
        return description;
    }

    /** The position of the option in the dialog. */
    int getIndex() {
        // Index 0 is CREATE_NEW_CONFIGURATION and index 1 is KEEP_CURRENT_CONFIGURATION.
        return ordinal();
    }
}
