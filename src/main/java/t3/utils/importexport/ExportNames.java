/*
 * Line processor for restore tool output. Each line is parsed by DumpClient, and the parsed events
 * go to an ImportOutputHandler that updates this job's sub-operations and counters.
 */
package t3.utils.importexport;

import java.util.Map;

import org.pmw.tinylog.Logger;

import app.cyretor.DumpClient;
import app.cyretor.RestoreListener;
import app.cyretor.ToolCommandBuilder;
import t3.utils.ops.ElapsedTimer;

public class ExportNames extends LineProcessor {

    /**
     * Constructor
     * @param cmd tool command.
     * @param names named sub-operations.
     * @param top parent operation.
     */
    public ExportNames( ToolCommandBuilder cmd, Map names, ElapsedTimer top ) {
        super( cmd, top, names );
        // The expected total starts as the number of named sub-operations; progress events from
        // the handler overwrite it later.
        total.set( subOperations.size() );
    }

    private final RestoreListener outputHandler = new ImportOutputHandler( this );

    @Override
    protected void handleLine( final String iline ) {
        // A line that fails to parse is logged and skipped, so one bad line does not stop
        // processing.
        try {
            DumpClient.parseLine( iline, outputHandler );
        } catch ( Exception e) {
            Logger.warn(e, "Parsing output {0}", iline);
        }
    }

}
