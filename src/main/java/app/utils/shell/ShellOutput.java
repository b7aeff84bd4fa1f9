/*
 * Immutable result of one shell command: its text, how long it took, the shell status after it
 * and, for queries, the parsed ShellQuery. The shorter constructors fill in Duration.ZERO and a
 * null query, so only the four-argument form carries query details.
 */
package app.utils.shell;

import java.time.Duration;

public class ShellOutput {
    private final String text;
    private final Duration duration;
    private final ShellStatus shellStatus;
    private final ShellQuery queryInfo;

    public ShellOutput(final String text, final ShellStatus shellStatus) {
        this(text, Duration.ZERO, shellStatus);
    }

    public ShellOutput(final String text, final Duration duration, final ShellStatus shellStatus) {
        this(text, duration, shellStatus, null);
    }

    /**
     * No argument is checked, so text, status and queryInfo are null whenever a caller passes
     * null.
     */
    public ShellOutput(final String text, final Duration duration, final ShellStatus shellStatus, ShellQuery queryInfo) {
        this.text = text;
        this.duration = duration;
        this.shellStatus = shellStatus;
        this.queryInfo = queryInfo;
    }

    public String getText() {
        return text;
    }

    public Duration getDuration() {
        return duration;
    }

    public ShellStatus getShellStatus() {
        return shellStatus;
    }

    public ShellQuery getQueryInfo() {
        return queryInfo;
    }

    @Override
    public String toString() {
        return "ShellOutput{" +
            "text='" + text + '\'' +
            ", duration=" + duration +
            ", shellStatus=" + shellStatus +
            ", shellQueryInfo=" + queryInfo +
            '}';
    }
}
