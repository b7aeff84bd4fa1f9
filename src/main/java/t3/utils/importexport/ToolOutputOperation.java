package t3.utils.importexport;

import java.util.Map;

import org.pmw.tinylog.Logger;

import app.cyretor.RestoreCommand;
import app.cyretor.RestoreLogSink;
import app.cyretor.ToolCommandBuilder;
import app.cyretor.ToolOption;
import t3.utils.ops.ElapsedTimer;

/**
 * An operation that represents a command-line program and it's output handling.
 */
public class ToolOutputOperation extends LineProcessor {
    private final boolean archived;
    final boolean gzipped;

    /**
     * Construct an operation.
     *
     * @param builder import configuration
     * @param parentOperation parent operation
     * @param subOperations sub-operations for data types, collections, users, etc.
     */
    public ToolOutputOperation(ToolCommandBuilder builder, ElapsedTimer parentOperation, Map<String, ElapsedTimer> subOperations) {
        // Unlike the base class, this constructor needs subOperations to be non-null, since its
        // size sets total.
        super(builder, parentOperation, subOperations);

        // Taken from the builder options once, at construction.
        archived = builder.isSet(ToolOption.ARCHIVE);

        gzipped = builder.isSet(ToolOption.GZIP);

        // Progress is from 0 to subOperations
        total.set(subOperations.size());
    }

    /**
     * Receives the parsed restore log events for this operation.
     */
    private final RestoreLogSink outputHandler = new ImportProgressAdapter(this);

    @Override
    protected void handleLine(String message) {
        // Parse restore log message
        Logger.debug("Parsing new line: {0}", message);
        // A line that fails to parse is logged and skipped, and reading continues.
        try {
            RestoreCommand.processLogLine(message, outputHandler);
        } catch (Exception ex) {
            Logger.warn(ex, "Parsing output {0}", message);
        }
    }
}
