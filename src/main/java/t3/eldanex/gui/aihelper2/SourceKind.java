package t3.eldanex.gui.aihelper2;

/**
 * Three source kinds whose toString gives a display label. Example: AGGREGATION prints as
 * "Aggregation".
 */
public enum SourceKind {
    INTELLISHELL("IntelliShell"),
    AGGREGATION("Aggregation"),
    COLLECTION("Collection");

    private final String registeredFrom;

    SourceKind(String registeredFrom) {
        this.registeredFrom = registeredFrom;
    }

    @Override
    public String toString() {
        return registeredFrom;
    }
}
