/*
 * Marker labels for the stage template combo; toString returns the label that is shown and
 * compared there.
 */
package t3.eldanex.gui.aggregation;

public enum SourceKind {
    DEFAULT("Default"),
    CUSTOM("Custom"),
    EMPTY("---");

    private String name;

    SourceKind(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
