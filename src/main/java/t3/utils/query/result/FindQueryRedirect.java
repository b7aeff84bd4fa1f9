/*
 * Pairs a shell find command and its output with a find query. That query is rebuilt from the
 * parsed command's filter, projection, sort, skip, limit and optional cursor settings, and is
 * bound to the given connection. A second query, countQuery, is parsed from the command's label.
 * ResultParser creates one when the shell output's query info is a ShellQueryInfo.
 */
package t3.utils.query.result;

import app.utils.connman.Connection3;
import t3.utils.findquery.ScriptParser;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.shell.ShellCommand;
import app.utils.shell.ShellOutput;
import app.utils.shell.ShellQueryInfo;

public class FindQueryRedirect extends ExecutionResult {

    private final ShellCommand shellCommand;
    private final FindQuery findQuery;
    /**
     * Not final because the constructor assigns it in both the try and the catch.
     */
    private FindQuery countQuery;

    public FindQueryRedirect(ShellCommand shellCommand, ShellOutput shellOutput, Connection3 connection, ShellQueryInfo parsedCommand) {
        super(shellOutput);
        this.shellCommand = shellCommand;
        this.findQuery = buildFindQuery(parsedCommand);
        findQuery.setConnection(connection);

        // build a separate countQuery parsed from the shell command's label; null if that fails
        try {
            countQuery = ScriptParser.parse(shellCommand.getLabel());
            countQuery.setConnection(connection);
        }catch (Exception e) {
            // Any exception leaves countQuery null, including one thrown by setConnection after a
            // successful parse, so getCountQuery callers must handle null.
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

        findQuery.find2(from.getQuery(), from.getProjection());
        // Sort is applied only when present and non-empty, while skip and limit are always passed
        // through.
        if (from.getSort() != null && !from.getSort().isEmpty()) {
            findQuery.sort2(from.getSort());
        }
        findQuery.skip2(from.getSkip());
        findQuery.limit2(from.getLimit());

        // Each optional setting is applied only when present; otherwise the query keeps its own
        // default.
        from.getMaxTimeMS().ifPresent(findQuery::maxTime2);
        from.getNoCursorTimeout().ifPresent(findQuery::setNoCursorTimeout);
        from.getAllowPartialResults().ifPresent((findQuery::allowPartialResults));
        from.getBatchSize().ifPresent(findQuery::batchSize);
        from.getCollation().ifPresent(findQuery::collation2);
        from.getHint().ifPresent(findQuery::hint);
        from.getMax().ifPresent(findQuery::max);
        from.getMin().ifPresent(findQuery::min);
        from.getReturnKey().ifPresent(findQuery::returnKey);
        from.getShowRecordId().ifPresent(findQuery::showRecordId);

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
