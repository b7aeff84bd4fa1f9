/*
 * Re-lexes a SQL text with the same keyword lexer and groups its tokens into SqlStatement scopes,
 * so the table names that apply at a character position can be found. The constructor fills the
 * token stream once. buildScopeStack then walks the tokens in order: each one is appended to the
 * scope on top of the stack, chained as a next scope when it starts a join, or opens a new pushed
 * scope otherwise. collectAt builds a fresh stack on every call and gathers tables from each scope
 * that covers the position.
 */
package t3.utils.query.autocomplete;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;

import t3.utils.antlr.context.KeywordTable;

public class SqlStatementTree
{
    private final static String SELECT = "select";

    private final static String JOIN = "join";

    private final static String FROM = "from";

    private final static String WHERE = "where";

    private final static String SEMICOLON = ";";

    private final static String OPEN_PAREN = "(";

    private final static String CLOSE_PAREN = ")";

    private final String code;

    private final CommonTokenStream tokenStream;


    public SqlStatementTree (String code)
    {
        final ANTLRInputStream input;
        this.code = code;
        input = new ANTLRInputStream(this.code);
        tokenStream = new CommonTokenStream(new KeywordTable(input));
        tokenStream.fill();
    }

    public List collectAt (int position)
    {
        final List res = new ArrayList();
        Stack scopes = buildScopeStack();

        while (!scopes.isEmpty()) {

            // Popping empties the stack, which is why each call to collectAt builds its own.
            SqlStatement scope = (SqlStatement) scopes.pop();

            if (scope.covers(position)) {
                res.addAll(scope.getTables(position));
            }
        }

        return res;
    }

    private Stack buildScopeStack ()
    {
        final Stack stack = new Stack();
        // The root scope at offset 0 sits at the bottom and is never popped here, so the peek
        // below always finds a scope.
        stack.push(new SqlStatement(this, 0));

        for (Object ot : tokenStream.getTokens()) {

            Token cur = (Token) ot;
            int stopIndex = cur.getStopIndex();
            SqlStatement scope = (SqlStatement) stack.peek();

            if (scope.acceptsToken(cur)) {
                scope.append(cur);
            } else if (scope.isJoinStart(cur)) {
                scope.setNext(new SqlStatement(this, scope, cur, stopIndex));
            } else {
                stack.push(new SqlStatement(this, cur, stopIndex));
            }
        }

        return stack;
    }
}
