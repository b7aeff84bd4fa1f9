package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Which fields the masking tree shows. The combos list the descriptions in this order and map the
 * selected index back by ordinal.
 */
public enum FilterOption {
    /**
     * ConfigNode.toMap saves the name and the combos map by ordinal, so renaming or reordering
     * changes what saved configs and selections mean.
     */
    SHOW_ALL_FIELDS("Show all fields"),
    SHOW_ONLY_MASKED_FIELDS("Show only masked fields"),
    SHOW_ONLY_UNMASKED_FIELDS("Show only unmasked fields");

    private final String description;

    FilterOption(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }

    /** The option whose description is the given text, or SHOW_ALL_FIELDS. */
    public static FilterOption fromDescription(String text) {
        for (FilterOption option : values()) {
            if (option.description.equals(text)) {
                return option;
            }
        }
        // Unknown or null text gives SHOW_ALL_FIELDS.
        return SHOW_ALL_FIELDS;
    }

    /**
     * Keeps a tree element that is masked or has a masked node below it, so the path to a masked
     * field stays visible.
     */
    public static boolean filterOnlyMaskedNodes(Object element) {
        if (element instanceof MaskingNode node && node.hasMaskedMappings()) {
            return true;
        }
        if (element instanceof MaskingTreeNode node) {
            // A group or an unmasked node is kept only if some descendant is masked. Anything that
            // is not a tree node, the config row included, returns false.
            return node.getChildren().stream().anyMatch(FilterOption::filterOnlyMaskedNodes);
        }
        return false;
    }

    /**
     * Keeps a tree element that is unmasked or has an unmasked node below it.
     */
    public static boolean filterOnlyUnmaskedNodes(Object element) {
        if (element instanceof MaskingNode node && !node.hasMaskedMappings()) {
            return true;
        }
        if (element instanceof MaskingTreeNode node) {
            return node.getChildren().stream().anyMatch(FilterOption::filterOnlyUnmaskedNodes);
        }
        return false;
    }
}
