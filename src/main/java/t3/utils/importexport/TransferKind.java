/*
 * Transfer kinds whose toString gives a capitalized word, e.g. "Copy", used in status titles.
 */
package t3.utils.importexport;

public enum TransferKind {
    IMPORT("Import"),
    EXPORT("Export"),
    COPY("Copy");

    private final String displayString;

    TransferKind(String displayString) {
        this.displayString = displayString;
    }

    @Override
    public String toString() {
        return displayString;
    }
}
