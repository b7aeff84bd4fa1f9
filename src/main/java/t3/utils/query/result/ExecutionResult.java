/*
 * Base type for every result here. Each subclass passes in the shell output it was derived from,
 * and getShellOutput returns it.
 */
package t3.utils.query.result;

import app.utils.shell.ShellOutput;

public abstract class ExecutionResult {

    private final ShellOutput shellOutput;

    public ExecutionResult(ShellOutput shellOutput) {
        this.shellOutput = shellOutput;
    }

    public ShellOutput getShellOutput() {
        return shellOutput;
    }

    @Override
    public String toString() {
        return "ExecutionResult{" +
                ", shellOutput=" + shellOutput +
                "}";
    }
}
