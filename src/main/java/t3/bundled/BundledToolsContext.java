package t3.bundled;

/**
 * Anchor for the tools bundled with the program (MongoDB shell and database tools): they are
 * class-path resources under this class's package, {@code t3/bundled/<platform>/<version>/<file>},
 * looked up with {@code Resources.getResource(BundledToolsContext.class, relativePath)}.
 */
public final class BundledToolsContext {

    /**
     * Never instantiated; only the class itself is used to anchor resource lookups.
     */
    private BundledToolsContext() {
    }
}
