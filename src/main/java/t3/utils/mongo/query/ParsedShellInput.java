/*
 * Holds one parse of shell input: the source text, its parse tree and tokens, the errors found,
 * the top-level statements and the subset of them that are find or aggregate reads. parse runs
 * parseStatements up to twice and keeps the attempt with fewer errors, while special commands skip
 * parsing and get an instance with no tree or statements. Offset lookups then pick the statement,
 * or the query statement, that covers a given position.
 */
package t3.utils.mongo.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.editor.validation.BodyContext;
import app.utils.parser.tree.FunctionContext;
import app.utils.parser.tree.Parser;
import app.utils.parser.tree.ParserBuilder;
import app.utils.parser.tree.ProgramContext;

public class ParsedShellInput extends BodyContext {

    /**
     * Keywords for commands handled outside the parser; isSpecialCommand checks only cls, t3edit
     * and t3run.
     */
    public static final String CLS_KEYWORD = "cls";

    public static final String RUN_KEYWORD = "t3run";

    public static final String EDIT_KEYWORD = "t3edit";

    public static final String MANATEE_KEYWORD = "manatee";

    public static final String INTELLISHELL_KEYWORD = "intellishell";

    private final String source;

    private final ProgramContext tree;

    private final CommonTokenStream tokens;

    /**
     * Top-level statements from MongoQueryAnalyzer.collectTerminals, in the order the collector
     * produced them.
     */
    private final List statements;

    /**
     * The statements that pass isReadQuery, kept in the same order.
     */
    private final List queryStatements;

    public ParsedShellInput(String source) {
        // Used for special commands: no errors, no statements, and null tree and tokens, so
        // getTree and getTokens return null for these instances.
        this(source, Collections.emptyList(), null, null, Collections.emptyList());
    }

    public ParsedShellInput(String source, List errors, ProgramContext tree, CommonTokenStream tokens, List statements) {
        super(errors);
        this.source = source;
        this.tree = tree;
        this.tokens = tokens;
        this.statements = statements;
        // Each statement is classified once here, so later getQueryAt calls do no tree analysis.
        this.queryStatements = (List) ((List<ScriptStatement>) statements).stream()
                .filter(t -> MongoQueryAnalyzer.isReadQuery(t.getStatement()))
                .collect(Collectors.toList());
    }

    public String getSource() {
        return source;
    }

    /**
     * The text the user entered, as the editor checks it for being empty.
     */
    public String getCommandText() {
        return source;
    }

    public ProgramContext getTree() {
        return tree;
    }

    public CommonTokenStream getTokens() {
        return tokens;
    }

    /**
     * Matches exactly cls, or any text that begins with t3edit or t3run, so t3run foo is special.
     */
    public static boolean isSpecialCommand(String source) {
        return source.equals(CLS_KEYWORD) || source.startsWith(EDIT_KEYWORD) || source.startsWith(RUN_KEYWORD);
    }

    public static boolean isHelpOrShowCommand(String source) {
        // The single-line check uses the trimmed text, but the keyword tests below use the source
        // as given. "show dbs" and "use test" return true, while input with two lines returns
        // false.
        String src = source.trim();
        String[] lines = src.split("\\n");
        if (lines.length > 1) {
            return false;
        }
        return source.equals("help") || source.startsWith("help ")
                || source.equals("show") || source.startsWith("show ")
                || source.equals("use") || source.startsWith("use ")
                || source.startsWith("edit ");
    }

    // Parses without and, if that reports errors, with the alternative mode; keeps the result with fewer errors.
    public static ParsedShellInput parse(String source, boolean specialCommands) {
        // The second attempt runs only when the first reports errors, and it wins only with
        // strictly fewer errors; a tie keeps the first. With 3 errors against 1, the
        // buildTree=true result is returned.
        ParsedShellInput baseRes = ParsedShellInput.parseStatements(source.stripTrailing(), false, specialCommands);
        List baseList = baseRes.getErrors();
        if (!baseList.isEmpty()) {
            ParsedShellInput treeRes = ParsedShellInput.parseStatements(source.stripTrailing(), true, specialCommands);
            List treeList = treeRes.getErrors();
            if (baseList.size() > treeList.size()) {
                return treeRes;
            }
        }
        return baseRes;
    }

    public static ParsedShellInput parseStatements(String source, boolean buildTree, boolean specialCommands) {
        // Special commands return before any parsing, so they carry no errors even though they are
        // not shell syntax.
        if (specialCommands && isSpecialCommand(source)) {
            return new ParsedShellInput(source);
        }
        Parser parser = new ParserBuilder(source).setBuildTree(buildTree).setTraceEnabled(true).getParser();
        CommonTokenStream tokens = new CommonTokenStream(parser);
        FunctionContext body = new FunctionContext(tokens);
        List errors = new ArrayList();
        // Syntax errors collect into the same list that ParseErrorCollector later adds to during the
        // tree walk.
        body.addErrorListener(new SyntaxErrorCollector(errors));
        ProgramContext tree = body.program();
        // Runs after program() because the collector needs the finished tree.
        ParseTreeWalker.DEFAULT.walk(new ParseErrorCollector(errors), tree);
        List statements = MongoQueryAnalyzer.collectTerminals(tree);
        return new ParsedShellInput(source, errors, tree, tokens, statements);
    }

    @SuppressWarnings("unchecked")
    public List<ScriptStatement> getStatements() {
        return this.statements;
    }

    public ScriptStatement getStatementAt(int ix) {
        return findStatementAt(this.statements, ix);
    }

    public ScriptStatement getQueryAt(int ix) {
        // Looks only among find and aggregate statements, so a position inside any other statement
        // gives null.
        return findStatementAt(this.queryStatements, ix);
    }

    // Returns the last statement in the list whose range contains the given index.
    private ScriptStatement findStatementAt(List list, int ix) {
        ScriptStatement result = null;
        for (ScriptStatement node : (List<ScriptStatement>) list) {
            int start = node.getStartOffset();
            int end = node.getEndOffset();
            // Both ends are inclusive, and a later match overwrites an earlier one. With ranges
            // 0–10 and 10–20, index 10 gives the second statement; when no statement covers ix,
            // the result is null.
            if (start <= ix && end >= ix) {
                result = node;
            }
        }
        return result;
    }
}
