/*
 * Wraps the output of a shell aggregate command together with an aggregate query built from the
 * parsed command. The constructor copies the parsed command's database, collection, options, hint
 * and pipeline stages into that query, then binds the query to the connection. ResultParser
 * creates one when the shell output's query info is an AggregateQuery. If building fails,
 * ResultParser catches the exception, reports it and returns a RawTextResult instead.
 */
package t3.utils.query.result;

import com.mongodb.AggregationOptions;

import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ConversionException;
import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import app.utils.shell.AggregateQuery;
import app.utils.shell.ShellCommand;
import app.utils.shell.ShellOutput;

public class AggregateQueryRedirect extends ExecutionResult {

    private final ShellCommand shellCommand;
    /**
     * Written fully qualified because the imported name AggregateQuery refers to the parsed shell
     * command type.
     */
    private final t3.utils.mapping.aggregate.AggregateQuery aggregateQuery;

    public AggregateQueryRedirect(ShellCommand shellCommand, ShellOutput shellOutput, Connection3 connection, AggregateQuery parsedCommand) throws ConversionException {
        super(shellOutput);
        this.shellCommand = shellCommand;
        this.aggregateQuery = buildAggregateQuery(parsedCommand);
        // The connection is set here and not in buildAggregateQuery, because that static builder
        // only receives the parsed command.
        aggregateQuery.setConnection(connection);
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public t3.utils.mapping.aggregate.AggregateQuery getAggregateQuery() {
        return aggregateQuery;
    }

    /**
     * Declares ConversionException, which the constructor passes on to its caller.
     */
    private static t3.utils.mapping.aggregate.AggregateQuery buildAggregateQuery(AggregateQuery from) throws ConversionException {
        t3.utils.mapping.aggregate.AggregateQuery aggregateQuery = t3.utils.mapping.aggregate.AggregateQuery.create(from.getDatabase(), from.getCollection());
        final Document options = from.getOptions();
        AggregationOptions aggregationOptions = MongoUtils.toAggregationOptions(options);
        // The hint is null when getHint yields an empty Optional.
        BsonValue hint = (BsonValue) MongoUtils.getHint(options).orElse(null);

        aggregateQuery.setOptions(aggregationOptions);
        aggregateQuery.setHint(hint);

        for (Document stage : from.getPipeline()) {
            // A stage with no keys is only logged; it is still appended below, and pipeline order
            // is kept.
            if (!stage.keySet().iterator().hasNext()) {
                Logger.error("Aggregate redirect query stage is empty: " + stage);
            }
            aggregateQuery.addRawStage(stage);
        }

        return aggregateQuery;
    }

    @Override
    public String toString() {
        return "AggregateQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", aggregateQuery=" + aggregateQuery +
                "} " + super.toString();
    }
}
