/*
 * Rewrites the source of one function expression so that extra code runs around it. As a
 * parse-tree listener, it finds the function expression whose ancestors match a fixed chain of
 * context classes. It records the character span of that function's initializer and of each return
 * statement directly inside it. getDecoratedSource then inserts the prologue before the span,
 * wraps each recorded return in a block that runs the epilogue first, and appends the epilogue
 * after the span. The depth counter shared by the enter and exit callbacks keeps returns of nested
 * functions out. The walk must finish before getDecoratedSource is called.
 */
package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.parser.tree.StatementContext;
import t3.utils.antlr.context.DeleteStmtContext;
import app.utils.parser.tree.FunctionDeclarationContext;
import app.utils.parser.tree.SourceElementsContext;
import app.utils.parser.tree.EmptyListener;
import app.utils.parser.tree.VariableDeclarationContext;
import app.utils.parser.tree.FunctionExpressionContext;
import app.utils.parser.tree.AnonymousFunctionContext;
import app.utils.parser.tree.VariableStatementContext;
import app.utils.parser.tree.FunctionDeclContext;
import app.utils.parser.tree.ParseTreeUtils;
import app.utils.parser.tree.SourceElementContext;
import app.utils.parser.tree.ProgramContext;
import app.utils.parser.tree.ReturnStatementContext;

public class MapFunctionDecorator extends EmptyListener {

    /**
     * Inclusive character indices into source; they stay -1 until a matching function is entered.
     */
    protected int bodyStart = -1;
    protected int bodyEnd = -1;
    protected String source;
    protected String prologue;
    protected String epilogue;
    /**
     * depth counts the function expressions and declarations currently entered; matchDepth is the
     * matched function's depth while the walk is inside it, and -1 otherwise.
     */
    protected int depth = 0;
    protected int matchDepth = -1;
    /**
     * Inclusive start and stop character indices of the recorded return statements.
     */
    protected List<Pair<Integer, Integer>> statementRanges = new ArrayList<>();

    public MapFunctionDecorator(String source, String prologue, String epilogue) {
        this.source = source;
        this.prologue = prologue;
        this.epilogue = epilogue;
    }

    /**
     * The block keeps the result a single statement, and the epilogue runs before the return
     * leaves the function, e.g. epilogue "log();" with "return x;" gives "{ log(); return x; }".
     */
    protected String wrapStatement(String statement) {
        return "{ " + this.epilogue + " " + statement + " }";
    }

    // expected context chain from the root down to the function expression
    private static final List contextClasses = new ArrayList();

    static {
        contextClasses.add(ProgramContext.class);
        contextClasses.add(SourceElementsContext.class);
        contextClasses.add(SourceElementContext.class);
        contextClasses.add(StatementContext.class);
        contextClasses.add(VariableStatementContext.class);
        contextClasses.add(DeleteStmtContext.class);
        contextClasses.add(VariableDeclarationContext.class);
        contextClasses.add(FunctionExpressionContext.class);
    }

    // walks up from ctx, matching each ancestor against the list from its end
    private static boolean matchesAncestry(ParserRuleContext ctx, List contextClasses) {
        ParserRuleContext currentCtx = ctx;
        int i = contextClasses.size() - 1;
        while (i >= 0) {

            // A tree shallower than the chain cannot match.
            if (currentCtx == null) {
                return false;
            }

            // Classes must be equal exactly, so a subclass of a listed context does not match.
            Class c1 = (Class) contextClasses.get(i);
            Class c2 = currentCtx.getClass();

            if (!c2.equals(c1)) {
                return false;
            }

            currentCtx = currentCtx.getParent();
            i--;
        }

        // Only as many ancestors as the list has entries are checked; anything above them is
        // ignored.
        return true;
    }

    @Override
    public void enterFunctionExpression(FunctionExpressionContext ctx) {
        AnonymousFunctionContext lblExprCtx = ctx.getLabeledRule();
        // Incremented before matching, so matchDepth equals the depth seen by returns directly
        // inside this function.
        depth++;
        if (lblExprCtx instanceof FunctionDeclContext) {
            FunctionDeclContext parenExprCtx = (FunctionDeclContext) lblExprCtx;

            if (matchesAncestry(ctx, contextClasses)) {
                // A later match overwrites the recorded span.
                matchDepth = depth;
                bodyStart = parenExprCtx.getInner().getInitializer().getStart().getStartIndex();
                bodyEnd = parenExprCtx.getInner().getInitializer().getStop().getStopIndex();

                Logger.debug("start: " + bodyStart + " stop: " + bodyEnd + " total: " + source.length() + "\nfunctionBody: "
                        + ParseTreeUtils.getSourceText(parenExprCtx.getInner().getInitializer(), source));
            }
        }
    }

    @Override
    public void exitFunctionExpression(FunctionExpressionContext ctx) {
        // Cleared before the decrement, so returns after this function closes are not recorded.
        if (depth == matchDepth) {
            matchDepth = -1;
        }
        depth--;
    }

    @Override
    public void enterDeclaration(FunctionDeclarationContext ctx) {
        // Declarations are counted too, so returns inside them sit at a different depth and are
        // skipped.
        depth++;
    }

    @Override
    public void exitDeclaration(FunctionDeclarationContext ctx) {
        depth--;
    }

    @Override
    public void enterReturnStatement(ReturnStatementContext ctx) {
        // True only when the nearest enclosing counted function is the matched one.
        if (depth == matchDepth) {
            int start = ctx.getStart().getStartIndex();
            int stop = ctx.getStop().getStopIndex();

            statementRanges.add(new Pair(start, stop));

            Logger.debug("start: " + start + " stop: " + stop + " total: " + source.length() +
                    "\nstatement: " + ParseTreeUtils.getSourceText(ctx, source));
        }
    }

    public String getDecoratedSource() {

        // No match leaves the indices at -1, which gives null.
        if (bodyStart > 0 && bodyEnd > 0) {
            StringBuilder sb = new StringBuilder();

            // source before body
            sb.append(source, 0, bodyStart);


            if (prologue != null) {
                sb.append(prologue);
            }

            // Ranges are sorted ascending so copying moves left to right; a range starting before
            // the previous stop would make the append throw.
            statementRanges.sort(Comparator.comparing(Pair::getFirst));
            int start = bodyStart;
            for (Pair<Integer, Integer> range : statementRanges) {
                sb.append(source, start, range.getFirst());

                // getSecond is an inclusive stop, hence the +1.
                sb.append(wrapStatement(source.substring(range.getFirst(), range.getSecond() + 1)));

                start = range.getSecond() + 1;
            }

            // Example: span 18..40 and one return at 25..33 gives source[0,18) + prologue +
            // source[18,25) + wrapped source[25..33] + source[34..40] + epilogue + source from 41.
            sb.append(source, start, bodyEnd + 1);

            if (epilogue != null) {
                sb.append(epilogue);
            }

            sb.append(source.substring(bodyEnd + 1));

            Logger.debug("Decorated source:\n" + sb.toString());

            return sb.toString();
        } else {
            return null;
        }
    }
}
