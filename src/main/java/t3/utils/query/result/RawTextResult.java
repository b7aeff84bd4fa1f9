/*
 * Shell output kept as plain text. ResultParser always puts one first in its results and falls
 * back to it on errors.
 */
package t3.utils.query.result;

import app.utils.shell.ShellOutput;

public class RawTextResult extends ExecutionResult {

    public RawTextResult(ShellOutput shellOutput) {
        super(shellOutput);
    }


    @Override
    public String toString() {
        return "RawTextResult{" +
                "} " + super.toString();
    }
}
