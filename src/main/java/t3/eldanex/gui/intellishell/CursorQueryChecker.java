/*
 * Decides whether a parsed shell statement yields a cursor. It turns the statement's parse context
 * into a name segment, resolves that chain against the shell metadata and the given variables,
 * then inspects the resolved types. Each missing piece along the way returns false: no provider,
 * no statement, no segment, or an unresolved chain.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;
import java.util.Set;

import app.utils.schema.CompletionProposalProvider;
import app.utils.schema.NameSegment;
import app.utils.schema.ReferenceLink;
import app.utils.schema.ShellMetadataProvider;
import app.utils.parser.tree.SourceElementContext;
import t3.utils.mongo.query.ScriptStatement;

public class CursorQueryChecker
{
    public static boolean isCursorQuery
        (ShellMetadataProvider metadataProvider, Map variables, ScriptStatement q)
    {
        boolean result = false;
        if (metadataProvider == null) {
            return result;
        }
        ScriptStatement query = q;
        if (query == null) {
            return result;
        }

        SourceElementContext ctx = query.getStatement();

        NameSegment segment = NameSegment.fromStatement(ctx);
        if (segment == null) {
            return result;
        }
        ReferenceLink entry = CompletionProposalProvider.resolveChain(segment, metadataProvider, variables);
        if (entry == null) {
            return result;
        }
        Set strs = entry.getTypes();
        // A resolved type of query-cursor or command-cursor marks the statement as a cursor query.
        if (strs.contains("query-cursor") || strs.contains("command-cursor"))
            result = true;

        // Separately, a chain whose last segment is named findOne and whose resolved types include
        // function also counts as a cursor query.
        if (segment != null && strs.contains("function") &&
                segment.getName().equals("findOne"))
        {
            result = true;
        }

        return result;
    }
}
