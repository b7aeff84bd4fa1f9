/*
 * Immutable description of one command for the shell executor: the script text plus a label, a
 * timeout in milliseconds and three flags for what to fetch with the result. The shorter
 * constructors chain down to the full one and default the label to null, the timeout to 0 and the
 * query redirect flag to false.
 */
package app.utils.shell;

import app.utils.TextUtils2;

public final class ShellCommand {
    private final String command;
    private final String label;
    private final int timeoutMillis;
    private final boolean redirectQueries;
    private final boolean fetchShellStatus;
    private final boolean fetchShellEnvironment;

    /**
     * The boolean here is forwarded as fetchShellStatus, not redirectQueries, so new
     * ShellCommand(cmd, true) fetches status without redirecting queries.
     */
    public ShellCommand(String command, boolean fetchQueryInfo) {
        this(command, fetchQueryInfo, false);
    }

    public ShellCommand(String command, boolean fetchShellStatus, boolean fetchShellEnvironment) {
        this(command, 0, false, fetchShellStatus, fetchShellEnvironment);
    }

    public ShellCommand(String command, int timeoutMillis, boolean fetchQueryInfo, boolean fetchShellStatus, boolean fetchShellEnvironment) {
        this(command, null, timeoutMillis, fetchQueryInfo, fetchShellStatus, fetchShellEnvironment);
    }

    public ShellCommand(String command, String label, int timeoutMillis, boolean fetchQueryInfo, boolean fetchShellStatus, boolean fetchShellEnvironment) {
        this.command = command;
        this.label = label;
        this.timeoutMillis = timeoutMillis;
        this.redirectQueries = fetchQueryInfo;
        this.fetchShellStatus = fetchShellStatus;
        this.fetchShellEnvironment = fetchShellEnvironment;
    }

    public String getCommand() {
        return command;
    }

    public String getLabel() {
        return label;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isRedirectQueries() {
        return redirectQueries;
    }

    public boolean isFetchShellStatus() {
        return fetchShellStatus;
    }

    public boolean isFetchShellEnvironment() {
        return fetchShellEnvironment;
    }

    @Override
    public String toString() {
        // The command text is cut by TextUtils2.truncate with a limit of 512, and the label and
        // timeout are left out.
        return "ShellCommand{" +
            "command='" + TextUtils2.truncate(command, 512) + '\'' +
            ", redirectQueries=" + redirectQueries +
            ", fetchShellStatus=" + fetchShellStatus +
            ", fetchShellEnvironment=" + fetchShellEnvironment +
            '}';
    }

}
