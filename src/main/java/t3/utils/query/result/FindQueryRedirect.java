package t3.utils.query.result;

import app.utils.connman.Connection3;
import t3.utils.findquery.ScriptParser;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.shell.ShellCommand;
import app.utils.shell.ShellOutput;
import app.utils.shell.ShellQueryInfo;

/**
 * Result that re-runs a find shell query; it also holds a count query parsed from the command
 * label, which is null when that parse fails.
 */
public class FindQueryRedirect extends ExecutionResult {

    private final ShellCommand shellCommand;
    private final FindQuery findQuery;
    private FindQuery countQuery;

    public FindQueryRedirect(ShellCommand shellCommand, ShellOutput shellOutput, Connection3 connection, ShellQueryInfo parsedCommand) {
        super(shellOutput);
        this.shellCommand = shellCommand;
        this.findQuery = buildFindQuery(parsedCommand);
        findQuery.setConnection(connection);

        // build a separate countQuery parsed from the shell command's label; null if that fails
        try {
            // Any exception, including a failure while setting the connection, leaves countQuery
            // null rather than failing construction.
            countQuery = ScriptParser.parse(shellCommand.getLabel());
            countQuery.setConnection(connection);
        }catch (Exception e) {
            countQuery = null;
        }
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public FindQuery getFindQuery() {
        return findQuery;
    }

    public FindQuery getCountQuery() {
        return countQuery;
    }

    private static FindQuery buildFindQuery(ShellQueryInfo from) {
        FindQuery findQuery = FindQuery.create(from.getDatabase(), from.getCollection());

        findQuery.setQueryAndProjection(from.getQuery(), from.getProjection());
        // An empty sort is not applied, same as when no sort is present.
        if (from.getSort() != null && !from.getSort().isEmpty()) {
            findQuery.setSort(from.getSort());
        }
        findQuery.setSkip(from.getSkip());
        findQuery.setLimit(from.getLimit());

        // Optional settings are copied only when present, keeping the query's own defaults
        // otherwise.
        from.getMaxTimeMS().ifPresent(findQuery::setMaxTimeMS);
        from.getNoCursorTimeout().ifPresent(findQuery::setNoCursorTimeout);
        from.getAllowPartialResults().ifPresent((findQuery::setAllowPartialResults));
        from.getBatchSize().ifPresent(findQuery::setBatchSize);
        from.getCollation().ifPresent(findQuery::setCollation);
        from.getHint().ifPresent(findQuery::setHint);
        from.getMax().ifPresent(findQuery::setMax);
        from.getMin().ifPresent(findQuery::setMin);
        from.getReturnKey().ifPresent(findQuery::setReturnKey);
        from.getShowRecordId().ifPresent(findQuery::setShowRecordId);

        return findQuery;
    }

    @Override
    public String toString() {
        return "FindQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", findQuery=" + findQuery +
                "} " + super.toString();
    }
}
