/*
 * Holds one array parsed from shell output, along with the connection and the full shell output.
 * ResultParser creates one only when the array's line had no raw text before it.
 */
package t3.utils.query.result;

import app.utils.connman.Connection3;
import app.utils.document.ArrayField;
import app.utils.shell.ShellOutput;

public final class ArrayResult extends ExecutionResult {

    private final ArrayField arrayField;
    private final Connection3 connection;

    public ArrayResult(Connection3 connection, ArrayField arrayField, ShellOutput shellOutput) {
        super(shellOutput);
        this.arrayField = arrayField;
        this.connection = connection;
    }

    public ArrayField getArrayField() {
        return arrayField;
    }

    public Connection3 getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "ArrayResult{" +
                "arrayField=" + arrayField +
                "} " + super.toString();
    }
}
