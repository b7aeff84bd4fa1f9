package app.utils;

import t3.utils.connman.version.ToolVersionNumber;
import t3.utils.connman.version.ServerVersion;

/**
 * One version bound of an autocomplete entry: the server version and the shell versions (legacy
 * mongo shell and mongosh) from which (left bound) or until which (right bound) the entry applies.
 * A null version means no bound for that kind.
 */
public class UndoListener {

    private final FunctionElement element;
    private final ServerVersion serverVersion;
    private final ToolVersionNumber mongoShellVersion;
    private final ToolVersionNumber mongoshVersion;

    public UndoListener(FunctionElement element, ServerVersion serverVersion, ToolVersionNumber mongoShellVersion,
            ToolVersionNumber mongoshVersion) {
        this.element = element;
        this.serverVersion = serverVersion;
        this.mongoShellVersion = mongoShellVersion;
        this.mongoshVersion = mongoshVersion;
    }

    public FunctionElement getElement() {
        return element;
    }

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    /** The bound for the given shell. */
    public ToolVersionNumber getShellVersion(ShellFlavor flavor) {
        // Every flavor but MONGOSH, including null, yields the legacy mongo shell bound.
        return flavor == ShellFlavor.MONGOSH ? mongoshVersion : mongoShellVersion;
    }

    /* The bound as the version the completion filter compares with. */

    public ServerVersion toCompletionItem() {
        // Returns the same object as getServerVersion; null means the entry has no server bound.
        return serverVersion;
    }

    public ToolVersionNumber toMongoItem() {
        // The same value getShellVersion gives for MONGO.
        return mongoShellVersion;
    }

    public ToolVersionNumber toMongoshItem() {
        // The same value getShellVersion gives for MONGOSH.
        return mongoshVersion;
    }
}
