/*
 * Holds documents parsed from shell output, along with the connection and the full shell output.
 * The documents come either from consecutive top-level documents or from an array whose elements
 * are all objects.
 */
package t3.utils.query.result;

import java.util.List;

import app.utils.connman.Connection3;
import app.utils.shell.ShellOutput;

public final class CollectionResult extends ExecutionResult {

    /**
     * This is a raw List; the elements ResultParser puts in it are DocumentField2 instances.
     */
    private final List documents;
    private final Connection3 connection;

    public CollectionResult(Connection3 connection, List documents, ShellOutput shellOutput) {
        super(shellOutput);
        this.documents = documents;
        this.connection = connection;
    }

    public List getDocuments() {
        return documents;
    }

    public Connection3 getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "CollectionResult{" +
                "documents=" + documents +
                "} " + super.toString();
    }
}
