/*
 * Takes the first find query out of a shell script. The script is parsed with the expression
 * parser and walked by NestedDepthCollector, which gathers statements and syntax errors. The first
 * statement the analyzer recognizes as a find is converted into a FindQuery. Syntax errors, or no
 * find statement at all, raise an Exception, and any later statements are ignored.
 */
package t3.utils.findquery;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.datefilter.ParseException2;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.parser.tree.ExprParser;
import app.utils.parser.tree.FunctionContext;
import app.utils.parser.tree.SourceElementContext;
import t3.utils.mongo.query.MongoQueryAnalyzer;
import t3.utils.mongo.query.ParserFactory;
import t3.utils.mongo.query.ScriptStatement;

public class ScriptParser
{
    public static FindQuery parse(String input) throws Exception
    {
        final List<ScriptStatement> statements = new ArrayList<>();
        final FunctionContext ctx =
            new ExprParser(input).getParser();
        final NestedDepthCollector collector =
            new NestedDepthCollector(input, statements);
        ParseTreeWalker.DEFAULT.walk(collector, ctx.program());

        // All collected syntax errors are joined into the message, one per line, and no statement
        // is examined.
        if (collector.getErrors().size() > 0) {
            throw new Exception("Syntax Error:\n"
                + String.join("\n", collector.getErrors()));
        }

        SourceElementContext selectedContext = null;
        for (ScriptStatement statement : statements) {
            final SourceElementContext context = statement.getStatement();
            if (MongoQueryAnalyzer.isFind(context)) {
                selectedContext = context;
                break;
            }
        }
        if (selectedContext != null) {
            return build(selectedContext);
        }

        throw new Exception("Script does not contain a valid find query");
    }

    private static FindQuery build(SourceElementContext context)
    {
        final ParserFactory analysis =
            new MongoQueryAnalyzer().analyze(context);
        try {
            // If analysis fails with ParseException2, build returns null, so parse can return null
            // even for a recognized find.
            return (FindQuery) analysis.create();
        } catch (ParseException2 ignored) {
        }
        return null;
    }
}
