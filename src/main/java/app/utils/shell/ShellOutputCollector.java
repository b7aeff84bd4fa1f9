/*
 * Gathers the text of several shell results into one output, one trimmed non-blank chunk per line.
 * It keeps the status of the latest append even when that text was blank, and getOutput reports
 * zero duration.
 */
package app.utils.shell;

public final class ShellOutputCollector {
    private final StringBuilder buffer = new StringBuilder();
    ShellStatus shellStatus = null;

    ShellOutputCollector() {
    }

    void appendResult(final ShellOutput shellOutput) {
        append(shellOutput.getText(), shellOutput.getShellStatus());
    }

    void append(final String text, final ShellStatus shellStatus) {
        final String trimmedText = text.trim();
        if (!trimmedText.isEmpty()) {
            buffer.append(trimmedText).append('\n');
        }
        this.shellStatus = shellStatus;
    }

    public ShellOutput getOutput() {
        return new ShellOutput(buffer.toString(), shellStatus);
    }
}
