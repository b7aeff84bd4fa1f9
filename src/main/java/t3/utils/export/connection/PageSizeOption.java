package t3.utils.export.connection;

/**
 * Document counts offered in the preview-size combo, in combo order.
 */
enum PageSizeOption {
    SIZE_10(10),
    SIZE_20(20),
    SIZE_50(50),
    SIZE_100(100);

    private final int size;

    PageSizeOption(int size) {
        this.size = size;
    }

    public String getSizeAsString() {
        return Integer.toString(size);
    }

    // position in the combo
    public int getIndex() {
        // Based on the ordinal: reordering or inserting constants shifts every combo index, the
        // default's included.
        return ordinal();
    }

    public static PageSizeOption getDefaultSize() {
        return SIZE_10;
    }

    public static int getDefaultSizeAsInt() {
        return getDefaultSize().size;
    }
}
