/*
 * Rebuilds source text from an ANTLR parse tree of a JavaScript-style script that also has keyword
 * and target command statements, normalizing spacing, two-space indentation and line breaks. Each
 * static entry point creates a private instance, visits the tree once and reads the shared
 * StringBuilder; formatTree and formatUnit then strip trailing whitespace. All visit methods
 * append to that one buffer and share indentLevel and lineStart. openBlock and closeBlock must
 * come in pairs to keep the indent balanced, and newline records where the current line began so
 * long lines and long string literals can be broken. When jsonMode is set, prefixed property
 * values are re-rendered as shell JSON, and any error node aborts formatting with an exception.
 */
package t3.utils.format2;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.bson.Document;

import app.utils.MongoUtils;
import t3.utils.datefilter.ParseException2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.parser.tree.DefaultVisitor;
import app.utils.parser.tree.PropertyExpressionAssignmentContext;
import app.utils.parser.tree.BitOrExpressionContext;
import app.utils.parser.tree.ComputedPropertyExpressionAssignmentContext;
import app.utils.parser.tree.ExpressionSequenceContext;
import app.utils.parser.tree.BlockContext;
import app.utils.parser.tree.StatementContext;
import app.utils.parser.tree.DebuggerStatementContext;
import app.utils.parser.tree.ArrayLiteralContext;
import app.utils.parser.tree.ImportNamespaceContext;
import app.utils.parser.tree.InstanceofExpressionContext;
import app.utils.parser.tree.ArgumentsContext;
import app.utils.parser.tree.IfStatementContext;
import app.utils.parser.tree.KeywordCommandStatementContext;
import app.utils.parser.tree.ForInStatementContext;
import app.utils.parser.tree.ForOfStatementContext;
import app.utils.parser.tree.FormalParameterArgContext;
import app.utils.parser.tree.ArrowFunctionContext;
import app.utils.parser.tree.InExpressionContext;
import app.utils.parser.tree.TernaryExpressionContext;
import app.utils.parser.tree.BitShiftExpressionContext;
import app.utils.parser.tree.CaseBlockContext;
import app.utils.parser.tree.DefaultClauseContext;
import app.utils.parser.tree.PropertySetterContext;
import app.utils.parser.tree.AwaitExpressionContext;
import app.utils.parser.tree.AnonymousFunctionDeclContext;
import app.utils.parser.tree.ClassExpressionContext;
import app.utils.parser.tree.CatchProductionContext;
import app.utils.parser.tree.AssignmentOperatorExpressionContext;
import app.utils.parser.tree.CoalesceExpressionContext;
import app.utils.parser.tree.ElementListContext;
import app.utils.parser.tree.EqualityExpressionContext;
import app.utils.parser.tree.SwitchStatementContext;
import app.utils.parser.tree.ExportDefaultDeclarationContext;
import app.utils.parser.tree.TargetCommandStatementContext;
import app.utils.parser.tree.ContinueStatementContext;
import app.utils.parser.tree.FunctionDeclarationContext;
import app.utils.parser.tree.PrefixedPropertyAssignmentContext;
import app.utils.parser.tree.LiteralExpressionContext;
import app.utils.parser.tree.ExportDeclarationContext;
import app.utils.parser.tree.VariableDeclarationContext;
import app.utils.parser.tree.BreakStatementContext;
import app.utils.parser.tree.DoStatementContext;
import app.utils.parser.tree.WithStatementContext;
import app.utils.parser.tree.ForStatementContext;
import app.utils.parser.tree.ClassElementContext;
import app.utils.parser.tree.FunctionExpressionContext;
import app.utils.parser.tree.ImportStatementContext;
import app.utils.parser.tree.AdditiveExpressionContext;
import app.utils.parser.tree.PowerExpressionContext;
import app.utils.parser.tree.StatementListContext;
import app.utils.parser.tree.ImportFromContext;
import app.utils.parser.tree.OperandCommandStatementContext;
import app.utils.parser.tree.AnonymousFunctionContext;
import app.utils.parser.tree.ClassTailContext;
import app.utils.parser.tree.VariableDeclarationListContext;
import app.utils.parser.tree.AssignmentExpressionContext;
import app.utils.parser.tree.AliasNameContext;
import app.utils.parser.tree.EmptyStatementContext;
import app.utils.parser.tree.LogicalAndExpressionContext;
import app.utils.parser.tree.MethodDefinitionContext;
import app.utils.parser.tree.MultiplicativeExpressionContext;
import app.utils.parser.tree.BitXOrExpressionContext;
import app.utils.parser.tree.TypeofExpressionContext;
import app.utils.parser.tree.CaseClauseContext;
import app.utils.parser.tree.FormalParameterListContext;
import app.utils.parser.tree.LogicalOrExpressionContext;
import app.utils.parser.tree.FunctionDeclContext;
import app.utils.parser.tree.ObjectLiteralContext;
import app.utils.parser.tree.RelationalExpressionContext;
import app.utils.parser.tree.LabelledStatementContext;
import app.utils.parser.tree.KeywordCommandContext;
import app.utils.parser.tree.LastFormalParameterArgContext;
import app.utils.parser.tree.PropertyGetterContext;
import app.utils.parser.tree.ReturnStatementContext;
import app.utils.parser.tree.LiteralContext;
import app.utils.parser.tree.ImportFromBlockContext;
import app.utils.parser.tree.BitAndExpressionContext;
import app.utils.parser.tree.TryStatementContext;
import app.utils.parser.tree.FinallyProductionContext;
import app.utils.parser.tree.EosContext;
import app.utils.parser.tree.ThrowStatementContext;
import app.utils.parser.tree.VoidExpressionContext;
import app.utils.parser.tree.DeleteExpressionContext;
import app.utils.parser.tree.ClassDeclarationContext;
import app.utils.parser.tree.WhileStatementContext;
import app.utils.parser.tree.ExprParser;
import app.utils.parser.tree.Parser;
import app.utils.parser.tree.ParserBuilder;
import app.utils.parser.tree.SourceElementContext;
import app.utils.parser.tree.ProgramContext;

/**
 * Pretty-prints a parsed script back to source code.
 */
public class ParseTreeFormatter extends DefaultVisitor<Void>
{
	/**
	 * Spaces written per indent level by newlineIndent; trimTrailingSpaces hard-codes the same
	 * count of 2, so both must change together.
	 */
	private static final int INDENT_WIDTH = 2;

	/**
	 * Line-length threshold at which a string literal is split into concatenated pieces and a
	 * relational expression is broken after its operator; it is also the length limit for each
	 * split piece after the first.
	 */
	private static final int MAX_STRING_CHUNK = 4096;

	/**
	 * Line-length threshold used by wrapLongLine; a line longer than this gets a plain, unindented
	 * line break before the next space, array, object, property or ternary.
	 */
	private static final int LINE_LIMIT = 3072;

	/** offset in {@link #out} of the last line break */
	private int lineStart = 0;

	/** the formatted output */
	private final StringBuilder out = new StringBuilder();

	/** the current indent depth */
	private int indentLevel;
	
	/** whether prefixed property values are rewritten through the extended JSON parser */
	private boolean jsonMode;

	/**
	 * Parses the text as a whole program, with tracing enabled on the builder, and formats it
	 * through formatTree, so jsonMode is on.
	 */
	public static String formatString(String str)
	{
		Parser parser = new ParserBuilder(str).setTraceEnabled(true).getParser();
		return formatTree(new ExprParser(parser).getParser().program());
	}

	/**
	 * Formats a complete program with jsonMode on, then strips whitespace left among the final
	 * closing characters.
	 */
	public static String formatTree(ProgramContext tree)
	{
		ParseTreeFormatter formatter = new ParseTreeFormatter(true);
		formatter.visit(tree);
		StringBuilder out = formatter.out;
		trimTrailingSpace(out);
		return out.toString();
	}

	/**
	 * Formats one source element; dotNotation becomes jsonMode, so false keeps prefixed property
	 * values as their raw token text.
	 */
	public static String formatUnit(SourceElementContext tree, boolean dotNotation)
	{
		ParseTreeFormatter formatter = new ParseTreeFormatter(dotNotation);
		formatter.visit(tree);
		StringBuilder out = formatter.out;
		trimTrailingSpace(out);
		return out.toString();
	}

	/** Removes trailing whitespace, skipping over closing ";])}" characters. */
	static void trimTrailingSpace(StringBuilder buff)
	{
		// Walks backwards: stop characters are kept and stepped over, whitespace is deleted, and
		// the first other character ends the scan. For example "a;\n}\n" becomes "a;}" because
		// both line breaks lie after 'a'. Deleting at i is fine during a downward scan since lower
		// indices don't shift.
		String stopChars = ";])}";
		for (int i=buff.length()-1; i>=0; i--)
		{
			char ch = buff.charAt(i);
			if (stopChars.indexOf(ch)<0)
			{
				if (!Character.isWhitespace(ch))
					return;

				buff.deleteCharAt(i);
			}
		}
	}

	/**
	 * Same as formatTree but for any subtree and without the trailing trim, so the result can end
	 * with the newline and indent written by the last statement.
	 */
	protected static String formatParseTree(ParseTree ctx)
	{
		ParseTreeFormatter formatter = new ParseTreeFormatter(true);
		formatter.visit(ctx);
		return formatter.out.toString();
	}

	/**
	 * Only the class itself can create instances, and each static method uses a fresh one, so
	 * buffer, indent and line state never carry over between calls.
	 */
	private ParseTreeFormatter(boolean dotNotation)
	{
		this.jsonMode = dotNotation;
	}

	// ****************************************************************
	// *  Output helpers
	// ****************************************************************

	private void newlineIndent() {
		// A line break followed by INDENT_WIDTH spaces per level; at indentLevel 3 this writes a
		// break and six spaces. closeBlock relies on these spaces being the last thing in the
		// buffer so it can remove one level of them.
		newline();
		int spaces = INDENT_WIDTH * indentLevel;
		for (int i = 0; i < spaces; i++)
			out.append(' ');
	}
	
	private void newline() {
		// lineStart is taken before the break is appended, so it points at the break itself and
		// out.length() - lineStart counts the current line plus one.
		lineStart = out.length();
		out.append('\n');
	}

	/**
	 * Inserts a line break if the current line exceeds {@link #LINE_LIMIT}.
	 * Lines that are already short are left unchanged.
	 * @return whether a line break was inserted
	 */
	private boolean wrapLongLine() {
		// Example: with lineStart 100 and a buffer of 3173 chars, the distance 3073 exceeds 3072
		// and a break is added; the new line carries no indentation.
		if( (out.length() - lineStart) > LINE_LIMIT) {
			newline();
			return true;
		}
		else
			return false;
	}

	private void space() {
		// The wrap check runs before the space, so a wrapped line starts with that space.
		wrapLongLine();
		out.append(' ');
	}

	/** Removes up to one indent level of trailing spaces from {@link #out}. */
	private void trimTrailingSpaces() {
		// Deleting at most two spaces turns the indentation the last newlineIndent wrote for the
		// inner level into the outer level's, e.g. four spaces at level 2 become two before '}' at
		// level 1.
		int spaces = 2;
		for (int i = 0; i < spaces && out.length() > 0 && out.charAt(out.length() - 1) == ' '; i++)
			out.deleteCharAt(out.length() - 1);
	}

	/** Strips all trailing whitespace (including newlines) from {@link #out}. */
	private void trimTrailingWhitespace() {
		// Used before text that must continue the previous line, such as " catch" after a try
		// block's '}' or " while" after a do body.
		while (out.length() > 0 && Character.isWhitespace(out.charAt(out.length() - 1)))
			out.deleteCharAt(out.length() - 1);
	}

	/** Opens a curly block: increases indent, writes '{', and starts a new line. */
	private void openBlock() {
		// The level is raised before newlineIndent so the first line inside the block is already
		// indented one step deeper.
		indentLevel++;
		out.append('{');
		newlineIndent();
	}

	/** Closes a curly block: decreases indent and writes '}' (does not add a newline). */
	private void closeBlock() {
		// Lowering the level and trimming two spaces puts '}' at the outer indent when the
		// previous content ended with newlineIndent; callers add their own line break afterwards
		// when one is needed.
		indentLevel--;
		trimTrailingSpaces();
		out.append('}');
	}

	// ****************************************************************
	// *  Body / layout helpers
	// ****************************************************************

	/** Formats a statement as a braced block, adding the braces when the statement is not a block itself. */
	private Void formatBody(StatementContext body)
	{
		// formatBody always ends with a newlineIndent, as loop and else bodies close their
		// statement.
		return formatBodyBraced(body, true);
	}
	private Void formatBodyBraced(StatementContext body, boolean newline)
	{
		// A statement that wraps a block gets its braces from visitBlock through formatChildren;
		// any other statement is wrapped in added braces, so a bare body like x++; becomes a
		// one-statement block. With newline false the caller continues on the brace's line, as if
		// does for else and do does for while.
		boolean alreadyHasBraces = (body.getBlock() != null);
		if (!alreadyHasBraces)
			openBlock();
		formatChildren(body);
		if (!alreadyHasBraces)
			closeBlock();
		if( newline)
			newlineIndent();
		return null;
	}

	/** Visits every child joined by a single space, on the same line. */
	private Void formatChildren(ParserRuleContext ctx)
	{
		// Children are joined with plain spaces, without the wrap check, so a binary expression
		// with children a, +, b is written as "a + b". The first child is read without a count
		// check, so at least one child is expected.
		visit(ctx.getChild(0));
		for ( int i=1; i<ctx.getChildCount(); i++ ) {
			out.append(' ');
			visit(ctx.getChild(i));
		}
		return null;
	}

	/** 
	 * Same as formatChildren, but breaks the line after the second child
	 * so that long lines get split.
	 */
	private Void formatChildrenWrapped(ParserRuleContext ctx)
	{
		// The break comes after the operator and has no indentation, so "a < b" becomes "a <", a
		// line break, then " b". At least two children are expected.
		visit(ctx.getChild(0));
		out.append(' ');
		visit(ctx.getChild(1));
		newline();
		for( int i=2; i<ctx.getChildCount(); i++ ) {
			out.append(' ');
			visit(ctx.getChild(i));
		}
		return null;
	}

	// ****************************************************************
	// *  Rule visitors — formatting
	// ****************************************************************

	@Override
	public Void visitBlock(BlockContext ctx)
	{
		// An empty block still spans two lines: '{', a break and indent, then closeBlock trims the
		// indent and writes '}'.
		openBlock();
		StatementListContext stmts = ctx.getStatementList();
		if (stmts != null)
			visitStatementList(stmts);
		closeBlock();
		return null;
	}

	@Override
	public Void visitVariableDeclarationList(VariableDeclarationListContext ctx)
	{
		// The modifier and the first declaration are read without checks, so at least one
		// declaration is expected; later ones follow ", ".
		visitVarModifier(ctx.getVarModifier());
		space();
		List<VariableDeclarationContext> params = ctx.getVariableDeclarations();
		visitVariableDeclaration(params.get(0));
		for ( int i=1; i<params.size(); i++) {
			out.append(", ");
			visitVariableDeclaration(params.get(i));
		}
		return null;
	}

	@Override
	public Void visitVariableDeclaration(VariableDeclarationContext ctx)
	{
		// Writes the target and, only when an initializer exists, " = value".
		if( ctx.getAssignable() != null)
			visit(ctx.getAssignable());
		if( ctx.getSingleExpression() != null) {
			out.append(" = ");
			visit(ctx.getSingleExpression());
		}
		return null;
	}

	@Override
	public Void visitEmptyStatement(EmptyStatementContext ctx)
	{
		// An empty statement keeps its ';' and ends the line like any other statement.
		visitTerminal(ctx.getSemiColon());
		newlineIndent();
		return null;
	}

	@Override
	public Void visitExportDeclaration(ExportDeclarationContext ctx)
	{
		// The from-block and the declaration are each written only when present; visitEos then
		// adds ';' if the source had one and ends the line.
		visitTerminal(ctx.getExport());
		space();
		if (ctx.getExportFromBlock() != null)
			visitExportFromBlock(ctx.getExportFromBlock());
		if (ctx.getDeclaration() != null)
			visit(ctx.getDeclaration());
		visitEos(ctx.getEos());
		return null;
	}

	@Override
	public Void visitExportDefaultDeclaration(ExportDefaultDeclarationContext ctx)
	{
		visitTerminal(ctx.getExport());
		space();
		visitTerminal(ctx.getDefault());
		space();
		visit(ctx.getSingleExpression());
		visitEos(ctx.getEos());
		return null;
	}

	@Override
	public Void visitAliasName(AliasNameContext ctx)
	{
		// With two identifier names this writes "name as alias"; with one, only the name.
		visit(ctx.getIdentifierName(0));
		if( ctx.getIdentifierNames().size() > 1 ) {
			space();
			visit( ctx.getAs());
			space();
			visit(ctx.getIdentifierName(1));
		}
		return null;
	}

	@Override
	public Void visitImportStatement(ImportStatementContext ctx)
	{
		visit(ctx.getImport());
		space();
		visitImportFromBlock(ctx.getImportFromBlock());
		return null;
	}

	@Override
	public Void visitImportFromBlock(ImportFromBlockContext ctx)
	{
		// A bare module import writes just the string; otherwise each present clause (default,
		// namespace, named items) is followed by one space so the from clause comes after it. Eos
		// ends either form.
		if( ctx.getStringLiteral() != null) {
			visit( ctx.getStringLiteral());
		}
		else
		{
			if( ctx.getImportDefault() != null)
			{
				visit( ctx.getImportDefault());
				space();
			}
			if( ctx.getImportNamespace() != null)
			{
				visit( ctx.getImportNamespace());
				space();
			}
			if( ctx.getModuleItems() != null)
			{
				visit( ctx.getModuleItems());
				space();
			}

			visit( ctx.getImportFrom());
		}
		visit(ctx.getEos());
		return null;
	}

	@Override
	public Void visitImportNamespace(ImportNamespaceContext ctx)
	{
		// With "as", the last identifier name is written after "* as "; without it, the first
		// identifier name, if any, follows the optional '*' directly.
		if( ctx.getMultiply() != null)
		{
			visit( ctx.getMultiply());
		}
		if( ctx.getAs() == null)
		{
			if( ctx.getIdentifierNames() != null && ctx.getIdentifierNames().size() > 0)
			{
				visit( ctx.getIdentifierName(0));
			}
		}
		else
		{
			space();
			visit( ctx.getAs());
			space();
			visit( ctx.getIdentifierName(ctx.getIdentifierNames().size()-1));
		}
		return null;
	}

	@Override
	public Void visitImportFrom(ImportFromContext ctx)
	{
		visit(ctx.getFrom());
		space();
		visit(ctx.getStringLiteral());
		return null;
	}

	@Override
	public Void visitIfStatement(IfStatementContext ctx)
	{
		// The then-branch is formatted without a trailing break so " else " can follow its closing
		// brace on the same line; without an else, newlineIndent ends the statement instead.
		visitTerminal( ctx.getIf());
		space();
		out.append("(");
		visitExpressionSequence(ctx.getExpressionSequence());
		out.append(") ");
		formatBodyBraced(ctx.getStatement(0), false);

		// A null second statement means there is no else branch.
		StatementContext elseBody = ctx.getStatement(1);
		if( elseBody == null)
		{
			newlineIndent();
		}
		else
		{
			out.append(' ');
			visitTerminal( ctx.getElse());
			out.append(' ');

			// An else body that is not a block, such as a nested if, is wrapped in added braces by
			// formatBody.
			formatBody( elseBody);
		}

		return null;
	}

	@Override
	public Void visitDoStatement(DoStatementContext ctx)
	{
		visitTerminal( ctx.getDo());
		space();
		// Trimming after the body keeps " while (...)" on the same line as the body's closing
		// brace.
		formatBodyBraced(ctx.getStatement(), false);
		trimTrailingWhitespace();
		out.append(' ');
		visitTerminal( ctx.getWhile());
		out.append(" (");
		visitExpressionSequence( ctx.getExpressionSequence());
		out.append( ')');
		visitEos( ctx.getEos());
		return null;
	}

	@Override
	public Void visitWhileStatement(WhileStatementContext ctx)
	{
		visitTerminal( ctx.getWhile());
		out.append( " (");
		visitExpressionSequence( ctx.getExpressionSequence());
		out.append( ") ");
		formatBody( ctx.getStatement());
		return null;
	}

	@Override
	public Void visitForStatement(ForStatementContext ctx)
	{
		// Children 0 and 1 are the keyword and '(' and are written by hand; indices 2 to 6 can
		// hold init, semicolon, test, semicolon and update, as in for (var i = 0; i < n; i++).
		// Only expression sequences, declaration lists and type-12 tokens are printed, so a ')' or
		// the body that falls inside that range when parts are omitted is skipped; the closing
		// parenthesis and body are written after the loop.
		visitTerminal( ctx.getFor());
		out.append(" (");
		for( int i=2; i<Math.min(7, ctx.getChildCount()); i++)
		{
			ParseTree child = ctx.getChild(i);
			if( child instanceof ExpressionSequenceContext)
				visitExpressionSequence((ExpressionSequenceContext)child);
			else if( child instanceof VariableDeclarationListContext)
				visitVariableDeclarationList((VariableDeclarationListContext)child);
			// 12 is the semicolon token
			else if( child instanceof TerminalNode && ((TerminalNode)child).getSymbol().getType() == 12)
			{
				visitTerminal( (TerminalNode)child);
				out.append(' ');
			}
		}
		out.append(")");
		out.append(' ');
		formatBody( ctx.getStatement());
		return null;
	}

	@Override
	public Void visitForInStatement(ForInStatementContext ctx)
	{
		visitTerminal( ctx.getFor());
		out.append(" (");
		// The left side is either a bare expression or a declaration list; each is written only
		// when present.
		if( ctx.getSingleExpression() != null)
		{
			visit( ctx.getSingleExpression());
		}
		if( ctx.getVariableDeclarationList() != null ) {
			visitVariableDeclarationList(ctx.getVariableDeclarationList());
		}
		out.append(' ');
		visitTerminal( ctx.getIn());
		out.append(' ');
		visitExpressionSequence( ctx.getExpressionSequence());
		out.append(") ");
		formatBody( ctx.getStatement());
		return null;
	}

	@Override
	public Void visitForOfStatement(ForOfStatementContext ctx)
	{
		visitTerminal( ctx.getFor());
		// The await modifier, when present, sits between the keyword and " (".
		if( ctx.getAwait() != null) {
			space();
			visitTerminal(ctx.getAwait());
		}
		out.append(" (");
		if( ctx.getSingleExpression() != null)
		{
			visit( ctx.getSingleExpression());
		}
		if( ctx.getVariableDeclarationList() != null ) {
			visitVariableDeclarationList(ctx.getVariableDeclarationList());
		}
		out.append(' ');
		// The identifier child separates the left side from the iterated sequence and is written
		// between two spaces.
		if( ctx.getIdentifier() != null)
		{
			visit( ctx.getIdentifier());
		}
		out.append(' ');
		visitExpressionSequence( ctx.getExpressionSequence());
		out.append(") ");
		formatBody( ctx.getStatement());
		return null;
	}

	@Override
	public Void visitContinueStatement(ContinueStatementContext ctx)
	{
		visitTerminal(ctx.getContinue());
		// The optional label is preceded by a space; visitEos then ends the statement.
		if( ctx.getIdentifier() != null)
		{
			space();
			visit(ctx.getIdentifier());
		}
		visitEos( ctx.getEos());
		return null;
	}

	@Override
	public Void visitBreakStatement(BreakStatementContext ctx)
	{
		visitTerminal(ctx.getBreak());
		if( ctx.getIdentifier() != null)
		{
			space();
			visit( ctx.getIdentifier());
		}
		visitEos( ctx.getEos());
		return null;
	}

	@Override
	public Void visitReturnStatement(ReturnStatementContext ctx)
	{
		visitTerminal(ctx.getReturn());
		// A bare return gets no space before its end of statement.
		ExpressionSequenceContext value = ctx.getExpressionSequence();
		if( value != null)
		{
			space();
			visitExpressionSequence(value);
		}
		visitEos( ctx.getEos());
		return null;
	}

	@Override
	public Void visitWithStatement(WithStatementContext ctx)
	{
		visitTerminal(ctx.getWith());
		out.append( " (");
		visitExpressionSequence( ctx.getExpressionSequence());
		out.append( ") ");
		formatBody( ctx.getStatement());
		return null;
	}

	@Override
	public Void visitSwitchStatement(SwitchStatementContext ctx)
	{
		visitTerminal(ctx.getSwitch());
		space();
		out.append( "(");
		visitExpressionSequence(ctx.getExpressionSequence());
		out.append( ") ");
		// The case block supplies its own braces and trailing line break.
		visitCaseBlock(ctx.getCaseBlock());
		return null;
	}

	@Override
	public Void visitCaseBlock(CaseBlockContext ctx)
	{
		// Children 0 and count-1 are the brace tokens, replaced by openBlock and closeBlock; every
		// clause in between is visited in order.
		openBlock();

		for( int i=1; i<ctx.getChildCount()-1; i++)
		{
			visit( ctx.getChild(i));
		}

		closeBlock();
		trimTrailingWhitespace();
		// Ends the line after '}' so the next statement starts on its own line.
		newlineIndent();
		return null;
	}

	@Override
	public Void visitCaseClause(CaseClauseContext ctx)
	{
		visitTerminal(ctx.getCase());
		space();
		visitExpressionSequence(ctx.getExpressionSequence());
		out.append(": ");
		StatementListContext stmts = ctx.getStatementList();
		if(stmts != null)
			visitStatementList(stmts);
		// The last statement in the clause left a break and indent; trimming them and writing a
		// fresh newlineIndent puts the next clause on its own line at the current indent.
		trimTrailingWhitespace();
		newlineIndent();
		return null;
	}

	@Override
	public Void visitDefaultClause(DefaultClauseContext ctx)
	{
		// Same layout as a case clause, with the colon written directly after the keyword.
		visitTerminal(ctx.getDefault());
		out.append( ":");
		space();
		StatementListContext stmts = ctx.getStatementList();
		if(stmts != null)
			visitStatementList(stmts);
		trimTrailingWhitespace();
		newlineIndent();
		return null;
	}

	@Override
	public Void visitLabelledStatement(LabelledStatementContext ctx)
	{
		// The labelled statement's children are joined by spaces right after "label: ", so label
		// and statement share a line.
		visit(ctx.getIdentifier());
		out.append(": ");
		formatChildren(ctx.getStatement());
		return null;
	}

	@Override
	public Void visitThrowStatement(ThrowStatementContext ctx)
	{
		visitTerminal(ctx.getThrow());
		space();
		visitExpressionSequence(ctx.getExpressionSequence());
		
		visitEos( ctx.getEos());
		return null;
	}

	@Override
	public Void visitTryStatement(TryStatementContext ctx)
	{
		// A line break is written after the try block; a following catch or finally trims it away
		// again to continue on the '}' line, so it only remains when neither is present.
		visitTerminal( ctx.getTry());
		out.append(' ');
		visitBlock( ctx.getBlock());
		trimTrailingWhitespace();
		newlineIndent();

		CatchProductionContext head = ctx.getCatchProduction();
		if( head != null ) {
			visitCatchProduction(head);
		}
		FinallyProductionContext tail = ctx.getFinallyProduction();
		if( tail != null ) {
			visitFinallyProduction(tail);
		}

		return null;
	}

	@Override
	public Void visitCatchProduction(CatchProductionContext ctx)
	{
		// Trimming first joins " catch" to the previous closing brace; the catch parameter is
		// parenthesized only when present.
		trimTrailingWhitespace();
		out.append(' ');
		visitTerminal( ctx.getCatch());
		if(ctx.getAssignable()!=null)
		{
			out.append( " (");
			visit( ctx.getAssignable());
			out.append( ")");
		}
		space();
		visitBlock(ctx.getBlock());
		trimTrailingWhitespace();
		newlineIndent();
		return null;
	}

	@Override
	public Void visitFinallyProduction(FinallyProductionContext ctx)
	{
		// Joined to the previous '}' the same way as catch.
		trimTrailingWhitespace();
		out.append(' ');
		visitTerminal( ctx.getFinally());
		out.append(' ');
		visitBlock(ctx.getBlock());
		trimTrailingWhitespace();
		newlineIndent();
		return null;
	}

	@Override
	public Void visitKeywordCommand(KeywordCommandContext ctx)
	{
		// Writes the keyword and, if present, one space and a name.
		visitTerminal(ctx.getKeyword());
		if( ctx.getIdentifierName() != null)
		{
			out.append(' ');
			visit( ctx.getIdentifierName());
		}
		return null;
	}

	@Override
	public Void visitOperandCommandStatement(OperandCommandStatementContext ctx)
	{
		// The operand is visited without a null check after one space; visitEos ends the
		// statement.
		visitTerminal( ctx.getKeyword());
		out.append(' ');
		visit( ctx.getIdentifierName());
		visitEos( ctx.getEos());
		return null;
	}

	@Override
	public Void visitKeywordCommandStatement(KeywordCommandStatementContext ctx)
	{
		// The argument is optional and delegated to the inherited visitCommandArgument.
		visitTerminal(ctx.getKeyword());
		if( ctx.getCommandArgument() != null)
		{
			out.append(' ');
			visitCommandArgument( ctx.getCommandArgument());
		}
		visitEos( ctx.getEos());

		return null;
	}

	@Override
	public Void visitTargetCommandStatement(TargetCommandStatementContext ctx)
	{
		// The target is delegated to the inherited visitTarget.
		visitTerminal( ctx.getKeyword());
		out.append(' ');
		visitTarget(ctx.getTarget());
		visitEos( ctx.getEos());

		return null;
	}

	@Override
	public Void visitDebuggerStatement(DebuggerStatementContext ctx)
	{
		visitTerminal(ctx.getDebugger());
		visitEos(ctx.getEos());
		return null;
	}

	@Override
	public Void visitClassDeclaration(ClassDeclarationContext ctx)
	{
		// Writes "class Name " and then the tail, which supplies extends and the braced body;
		// nothing more is written when the tail is absent.
		visitTerminal( ctx.getClassKeyword());
		out.append(' ');
		visit( ctx.getIdentifier());
		out.append(' ');
		if( ctx.getClassTail() != null)
		{
			visitClassTail( ctx.getClassTail());
		}
		
		return null;
	}

	@Override
	public Void visitClassTail(ClassTailContext ctx)
	{
		// The braces open right after the heritage expression, and each class element is visited
		// in order between them.
		if( ctx.getExtends() != null)
		{
			visitTerminal( ctx.getExtends());
			out.append(' ');
			visit( ctx.getSingleExpression());
		}
		openBlock();
		for( ClassElementContext element : ctx.getClassElements())
		{
			visitClassElement(element);
		}
		closeBlock();
		return null;
	}

	@Override
	public Void visitClassElement(ClassElementContext ctx)
	{
		// Three shapes are handled: an empty statement, a possibly prefixed property written as
		// "name = value", and a method or field definition. For the last, at most one leading
		// modifier is written, chosen in the order static, identifier, async, and only the first
		// occurrence of that kind.
		if( ctx.getEmptyStatement() != null)
		{
			visit( ctx.getEmptyStatement());
		}
		else if( ctx.getPropertyName() != null) {
			if( ctx.getPrefix() != null) {
				visit( ctx.getPrefix());
			}
			visit(ctx.getPropertyName());
			out.append(" = ");
			visit(ctx.getSingleExpression());
		}
		else
		{
			if( ctx.getStatics() != null && ctx.getStatics().size() > 0)
			{
				visitTerminal(ctx.getStatic(0));
				space();
			}
			else if( ctx.getIdentifiers() != null && ctx.getIdentifiers().size() > 0)
			{
				visit( ctx.getIdentifier(0));
				space();
			}
			else if( ctx.getAsyncs() != null && ctx.getAsyncs().size() > 0)
			{
				visit( ctx.getAsync(0));
				space();
			}

			if( ctx.getMethodDefinition() != null)
			{
				visit( ctx.getMethodDefinition());	
			}
			else
			{
				// A definition without a method is written as "target = object literal", followed
				// by its semicolon when there is one.
				visit( ctx.getAssignable());
				out.append(" = ");
				visit(ctx.getObjectLiteral());
				if( ctx.getSemiColon() != null)
					visit( ctx.getSemiColon());
			}
		}

		return null;
	}

	@Override
	public Void visitMethodDefinition(MethodDefinitionContext ctx)
	{
		// The '*' and prefix tokens are written directly before the name with no space. The
		// named-method, getter and setter branches share one layout: the head, "(params) ", a
		// braced body and a line break after the brace.
		if( ctx.getMultiply() != null)
			visitTerminal( ctx.getMultiply());
		if( ctx.getPrefix() != null)
			visitTerminal( ctx.getPrefix());
		if( ctx.getPropertyName() != null) {
			visitPropertyName(ctx.getPropertyName());
			out.append('(');
			if( ctx.getFormalParameterList() != null)
				visitFormalParameterList(ctx.getFormalParameterList());
			out.append(')');
			out.append(' ');
			openBlock();
			visitFunctionBody(ctx.getFunctionBody());
			closeBlock();
			trimTrailingWhitespace();
			newlineIndent();
		}
		else if( ctx.getGetter() != null) {
			visit(ctx.getGetter());
			out.append('(');
			if( ctx.getFormalParameterList() != null)
				visitFormalParameterList(ctx.getFormalParameterList());
			out.append(')');
			out.append(' ');
			openBlock();
			visitFunctionBody(ctx.getFunctionBody());
			closeBlock();
			trimTrailingWhitespace();
			newlineIndent();

		}
		else if( ctx.getSetter() != null) {
			visit(ctx.getSetter());
			out.append('(');
			if( ctx.getFormalParameterList() != null)
				visitFormalParameterList(ctx.getFormalParameterList());
			out.append(')');
			out.append(' ');
			openBlock();
			visitFunctionBody(ctx.getFunctionBody());
			closeBlock();
			trimTrailingWhitespace();
			newlineIndent();
		}
		return null;
	}

	@Override
	public Void visitFunctionDeclaration(FunctionDeclarationContext ctx)
	{
		// Writes "async function *name(params) {" with '*' directly before the name, then the
		// body, and ends the line after '}' since a declaration is a statement.
		if( ctx.getAsync() != null) {
			visitTerminal( ctx.getAsync());
			space();
		}
		visitTerminal( ctx.getFunction());
		space();
		if( ctx.getMultiply() != null)
		{
			visit( ctx.getMultiply());
		}
		visit( ctx.getIdentifier());
		out.append('(');
		FormalParameterListContext args = ctx.getFormalParameterList();
		if( args != null)
			visitFormalParameterList(args);
		out.append( ") ");
		openBlock();
		visitFunctionBody( ctx.getFunctionBody());
		closeBlock();
		trimTrailingWhitespace();
		newlineIndent();
		return null;
	}
	
	@Override
	public Void visitFormalParameterList(FormalParameterListContext ctx)
	{
		// first tracks whether anything has been written, so the rest parameter gets ", " only
		// after regular parameters; e.g. (a, b = 1, ...rest) and a lone (...rest).
		boolean first = true;
		for( FormalParameterArgContext param: ctx.getFormalParameterArgs()) {
			if (!first)
				out.append(", ");

			if( param.getAssignable() != null)
				visit(param.getAssignable());
			if( param.getSingleExpression() != null) {
				out.append(" = ");
				visit( param.getSingleExpression());
			}
			first = false;
		}
		
		if( ctx.getLastFormalParameterArg() != null)
		{
			LastFormalParameterArgContext rest = ctx.getLastFormalParameterArg();
			if( !first)
				out.append( ", ");
			visitTerminal( rest.getEllipsis());
			visit( rest.getSingleExpression());
		}
		return null;
	}

	@Override
	public Void visitArrayLiteral(ArrayLiteralContext ctx)
	{
		// The brackets are written by hand, so children 0 and count-1, the bracket tokens, are
		// skipped; separators directly in the literal get a trailing space, while elements inside
		// an element list are laid out by visitElementList.
		wrapLongLine();
		out.append( '[');
		for( int i=1; i<ctx.getChildCount()-1; i++)
		{
			ParseTree child = ctx.getChild(i);
			// 13 is the separator token
			if( child instanceof TerminalNode && ((TerminalNode)child).getSymbol().getType() == 13)
			{
				visitTerminal( (TerminalNode)child);
				out.append(' ');
			}
			else
				visit( child);
		}
		out.append( ']');
		return null;
	}

	@Override
	public Void visitLiteralExpression(LiteralExpressionContext ctx)
	{
		LiteralContext literal = ctx.getLiteral();
		// Only string literals are special: when the current line length plus the literal reaches
		// MAX_STRING_CHUNK, the literal, quotes included, is cut into pieces and rejoined as
		// concatenation. Example: a line of 100 chars and a 5000-char literal give 5100 >= 4096,
		// so the first piece may use 3996 chars. Everything else goes to the default literal
		// visit.
		if( literal.getStringLiteral() != null)
		{
			String str = literal.getStringLiteral().getSymbol().getText();
			if( (out.length() - lineStart ) + str.length() >= MAX_STRING_CHUNK)
			{
				List<String> parts = new ArrayList<String>();
				splitString( str, MAX_STRING_CHUNK - (out.length() - lineStart), parts);
				// The token text starts with its quote, so each join writes quote, '+', a line
				// break and the same quote; the first piece keeps the opening quote and the last
				// keeps the closing one.
				char quote = str.charAt(0);

				for( int i=0; i<parts.size(); i++)
				{
					if( i > 0)
					{
						out.append( quote);
						out.append( "+");
						newline();
						out.append(quote);
					}
					
					out.append(parts.get(i));
				}
				return null;
			}
			else
				return super.visitLiteralExpression(ctx);
		}
		return super.visitLiteralExpression(ctx);
	}
	/**
	 * Pending pieces sit on a stack in text order from top to bottom, so the output follows the
	 * source. The first piece must fit maxLength (at least 5, even when the line is already past
	 * the chunk size) and later ones MAX_STRING_CHUNK, each with 4 chars spare for the quote,
	 * plus, break and quote added around a join. Example: 5000 chars with maxLength 3996 split
	 * near the middle into two 2500-char pieces, both of which fit.
	 */
	private void splitString(String str, int maxLength, List<String> substrings)
	{
		Stack<String> strs = new Stack<String>();
		strs.push(str);
		while( strs.isEmpty() == false)
		{
			String o = strs.pop();
			int limit = substrings.isEmpty() ? Math.max(maxLength, 5) : MAX_STRING_CHUNK;
			
			if( o.length() + 4 <= limit)
			{
				substrings.add(o);
				continue;
			}

			int mid = findSplitIndex(o);
			String substr1 = o.substring(0, mid);
			String substr2 = o.substring(mid);
			// If the first half is still too long, both halves go back on the stack with the first
			// on top so it is split again before the second.
			if( substr1.length() + 4 > limit)
			{
				strs.push(substr2);
				strs.push(substr1);
			}
			else
			{
				// Once the first half fits it is final; the second half is kept only if it fits
				// the later-piece limit, otherwise it is split on a later pass.
				substrings.add(substr1);
				if( substr2.length() + 4 > MAX_STRING_CHUNK)
				{
					strs.push(substr2);
				}
				else
				{
					substrings.add(substr2);
				}
			}
		}
	}
	/** Returns the first index from the middle on that doesn't split an escape sequence. */
	private int findSplitIndex(String str)
	{
		boolean escaped = false;
		int strLen = str.length();
		for( int i=0; i<strLen; i++)
		{
			if( !escaped && i >= strLen/2)
				return i;
			
			if( str.charAt( i) == '\\')
				escaped = !escaped;
			else if( escaped)
			{
				if( str.charAt( i) == 'u')
					i += 4;
				else if( str.charAt( i) == 'x')
					i+=2;
				else if( str.charAt( i) == '0')
				{
					if( str.charAt(i+1) >= '0' && str.charAt(i+1) <= '7')
						i++;
					
					if( str.charAt(i+1) >= '0' && str.charAt(i+1) <= '7')
						i++;
				}
				escaped = false;
			}
		}
		return 0;
	}
	
	@Override
	public Void visitElementList(ElementListContext ctx)
	{
		// Separators inside an element list end the line without indentation, so each element
		// after a comma starts a new line.
		for(int i=0; i<ctx.getChildCount(); i++)
		{
			ParseTree child = ctx.getChild(i);
			// 13 is the separator token
			if( child instanceof TerminalNode && ((TerminalNode)child).getSymbol().getType() == 13)
			{
				visitTerminal( (TerminalNode)child);
				newline();
			}
			else
				visit(child);
		}
		return null;
	}

	@Override
	public Void visitObjectLiteral(ObjectLiteralContext ctx)
	{
		// Properties are written on one line inside the braces, joined by ", "; the trailing
		// whitespace is then replaced by a newlineIndent at the inner level so closeBlock can trim
		// it back to the outer indent. At level 0, {a:1, b:2} becomes '{', a break, "  a:1, b:2",
		// a break and '}'.
		wrapLongLine();
		
		openBlock();
		for( int i=1; i<ctx.getChildCount()-1; i++)
		{
			ParseTree child = ctx.getChild(i);
			// 13 is the separator token
			if( child instanceof TerminalNode && ((TerminalNode)child).getSymbol().getType() == 13)
			{
				visitTerminal( (TerminalNode)child);
				out.append(' ');
			}
			else
				visit( child);
		}
		trimTrailingWhitespace();
		newlineIndent();
		closeBlock();
		return null;
	}

	@Override
	public Void visitPropertyExpressionAssignment(PropertyExpressionAssignmentContext ctx)
	{
		wrapLongLine();
		visitPropertyName( ctx.getPropertyName());
		// The separator between name and value is copied verbatim from child 1 without surrounding
		// spaces, so "a : 1" becomes "a:1".
		out.append( ctx.getChild(1).getText());
		visit( ctx.getSingleExpression());
		return null;
	}

	@Override
	public Void visitPrefixedPropertyAssignment(PrefixedPropertyAssignmentContext ctx)
	{
		wrapLongLine();
		visitPropertyName( ctx.getPropertyName());
		visitTerminal( ctx.getColon());
		space();
		// A value is written only when both prefix and identifier exist. In jsonMode their joined
		// text becomes the value of a one-key object, which is parsed with the extended JSON
		// parser and converted to a document whose "property" entry is rendered as shell JSON; if
		// parsing throws ParseException2, nothing follows the "name: " already written. Otherwise
		// the raw prefix and identifier text are joined.
		if( ctx.getPrefix() != null && ctx.getIdentifier() != null)
		{
			if( jsonMode)
			{
				String json = "{ property : " + ctx.getPrefix().getText()+ctx.getIdentifier().getText()+" }";
				ExtendedJsonParser parser = new ExtendedJsonParser();
				try
				{
					String jsonValue = MongoUtils.toShellJson((Document) DocumentConverter.toDocument(parser.parseWithOptions(json, false, true)).get("property"));
					out.append(jsonValue);
				}
				catch (ParseException2 e)
				{
					// the value is left out when it can't be parsed
				}
			}
			else
				out.append( ctx.getPrefix().getText()+ctx.getIdentifier().getText());
		}
		return null;
	}

	@Override
	public Void visitComputedPropertyExpressionAssignment( ComputedPropertyExpressionAssignmentContext ctx)
	{
		// Written as "[key]:value" with no spaces.
		out.append('[');
		visit( ctx.getSingleExpression(0));
		out.append(']');
		out.append(':');
		visit( ctx.getSingleExpression(1));

		return null;
	}

	@Override
	public Void visitPropertyGetter(PropertyGetterContext ctx) {
		// The getter node writes its own head; an empty "() " parameter list follows, then the
		// braced body with no line break after it.
		visit(ctx.getGetter());
		out.append("() ");
		openBlock();
		visitFunctionBody(ctx.getFunctionBody());
		closeBlock();
		return null;
	}

	@Override
	public Void visitPropertySetter(PropertySetterContext ctx) {
		// The setter writes a single parameter between the parentheses, then the braced body with
		// no line break after it.
		visit(ctx.getSetter());
		out.append('(');
		visit(ctx.getFormalParameterArg());
		out.append(") ");
		openBlock();
		visitFunctionBody(ctx.getFunctionBody());
		closeBlock();
		return null;
	}

	@Override
	public Void visitArguments( ArgumentsContext ctx)
	{
		out.append('(');
		// Arguments are joined with ", " inside parentheses; an empty list gives "()".
		for( int i=0; i<ctx.getArguments().size(); i++) {
			if( i != 0)
				out.append( ", ");
			visit(ctx.getArgument(i));
		}
		out.append(')');

		return null;
	}

	@Override
	public Void visitExpressionSequence(ExpressionSequenceContext ctx)
	{
		// The first expression is read unchecked, so the sequence must hold at least one; later
		// ones follow ", ".
		List<? extends ParseTree> exprs = ctx.getSingleExpressions();
		visit(exprs.get(0));
		for ( int i=1; i<exprs.size(); i++) {
			out.append(", ");
			visit(exprs.get(i));
		}
		return null;
	}

	@Override
	public Void visitTernaryExpression(TernaryExpressionContext ctx)
	{
		List<? extends ParseTree> elems = ctx.getSingleExpressions();
		// The wrap check runs once before the condition; the branches follow on the same line.
		wrapLongLine();
		visit( elems.get(0));
		out.append(" ? ");
		visit( elems.get(1));
		out.append(" : ");
		visit( elems.get(2));
		return null;
	}

	/**
	 * Assignment, operator assignment and coalescing, like the unary and binary expressions below,
	 * are written as their children joined by single spaces, e.g. "x = y" or "typeof x".
	 */
	@Override
	public Void visitAssignmentExpression(AssignmentExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitAssignmentOperatorExpression(AssignmentOperatorExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitCoalesceExpression(CoalesceExpressionContext ctx) {
		return formatChildren(ctx);
	}
	
	@Override
	public Void visitFunctionExpression(FunctionExpressionContext ctx)
	{
		// Dispatches on the concrete anonymous-function type; any other subtype writes nothing.
		AnonymousFunctionContext function = ctx.getAnonymousFunction();
		if( function instanceof AnonymousFunctionDeclContext)
			return visitAnonymousFunctionDecl( (AnonymousFunctionDeclContext)function);
		if( function instanceof FunctionDeclContext)
			return visitFunctionDecl( (FunctionDeclContext)function);
		if( function instanceof ArrowFunctionContext)
			return visitArrowFunction((ArrowFunctionContext)function);
		return null;
	}
	
	@Override
	public Void visitAnonymousFunctionDecl(AnonymousFunctionDeclContext ctx)
	{
		// No space separates "function" from '*' or from '(', giving forms like function*(a)
		// {...}; unlike a declaration, no line break follows the closing brace because this sits
		// inside an expression.
		if( ctx.getAsync() != null) {
			visitTerminal( ctx.getAsync());
			space();
		}
		visitTerminal( ctx.getFunction());
		if( ctx.getMultiply() != null) {
			visitTerminal(ctx.getMultiply());
		}
		out.append('(');
		
		FormalParameterListContext args = ctx.getFormalParameterList();
		if( args != null)
			visitFormalParameterList(args);
		out.append( ") ");
		openBlock();
		visitFunctionBody( ctx.getFunctionBody());
		closeBlock();
		trimTrailingWhitespace();
		return null;
	}

	@Override
	public Void visitFunctionDecl(FunctionDeclContext ctx) {
		// Laid out like visitFunctionDeclaration, but the name is optional and no line break
		// follows '}', since the function sits inside an expression; without a nested declaration
		// nothing is written.
		FunctionDeclarationContext call = ctx.getFunctionDeclaration();
		if( call != null)
		{ 
			if( call.getAsync() != null) {
				visitTerminal( call.getAsync());
				space();
			}
				
			visitTerminal( call.getFunction());
			space();
			if( call.getMultiply() != null) {
				visitTerminal(call.getMultiply());
			}
			if( call.getIdentifier() != null) {
				visit(call.getIdentifier());
			}
			out.append('(');
			FormalParameterListContext args = call.getFormalParameterList();
			if( args != null)
				visitFormalParameterList(args);
			out.append( ") ");
			openBlock();
			visitFunctionBody( call.getFunctionBody());
			closeBlock();
			trimTrailingWhitespace();
		}
		return null;
	}

	@Override
	public Void visitClassExpression(ClassExpressionContext ctx)
	{
		visitTerminal( ctx.getClassKeyword());
		// The name and the tail are each preceded by one space, and only when present.
		if( ctx.getIdentifier() != null)
		{
			out.append(' ');
			visit(ctx.getIdentifier());
		}
		if( ctx.getClassTail() != null)
		{
			out.append(' ');
			visitClassTail( ctx.getClassTail());
		}
    				
		return null;
	}

	@Override
	public Void visitDeleteExpression(DeleteExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitVoidExpression(VoidExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitTypeofExpression(TypeofExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitAwaitExpression(AwaitExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitPowerExpression(PowerExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitMultiplicativeExpression(MultiplicativeExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitAdditiveExpression(AdditiveExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitBitShiftExpression(BitShiftExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitRelationalExpression(RelationalExpressionContext ctx) {
		// Sums the text length of all children to estimate the expression's width. The current
		// line length is measured from the last break in the buffer (from -1 when there is none);
		// when it plus the width reaches MAX_STRING_CHUNK the expression is broken after its
		// operator. Example: 4000 chars on the line and a 100-char expression give 4100 >= 4096,
		// so the wrapped form is used.
		int len = 0;
		for( int i=0; i<ctx.getChildCount(); i++)
		{
			len += ctx.getChild(i).getText().length();
		}
		
		if( out.length() - out.lastIndexOf("\n") + len >= MAX_STRING_CHUNK)
			return formatChildrenWrapped(ctx);
		else
			return formatChildren(ctx);
	}
	@Override
	public Void visitInstanceofExpression(InstanceofExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitInExpression(InExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitEqualityExpression(EqualityExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitBitAndExpression(BitAndExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitBitXOrExpression(BitXOrExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitBitOrExpression(BitOrExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitLogicalAndExpression(LogicalAndExpressionContext ctx) {
		return formatChildren(ctx);
	}
	@Override
	public Void visitLogicalOrExpression(LogicalOrExpressionContext ctx) {
		return formatChildren(ctx);
	}
	
	@Override
	public Void visitEos(EosContext ctx) {
		// 12 is the semicolon token
		if( ctx.getStart().getType() == 12)
			out.append(';');
		// A ';' is written only when the end of statement is an actual semicolon token, but every
		// statement end gets a line break at the current indent, which later trims and closeBlock
		// rely on.
		newlineIndent();
		return null;
	}

	/**
	 * Copies a terminal token from the original text.
	 */
	@Override
	public Void visitTerminal(TerminalNode node) {
		// Null nodes and the EOF token are skipped, so optional tokens can be passed without a
		// check; every other token is copied with its source text.
		if (node != null && node.getSymbol().getType() != Token.EOF) {
			out.append(node.getText());
		}
		return null;
	}

	@Override
	public Void visitErrorNode(ErrorNode node) {
		// Any error node stops formatting with a RuntimeException, so no formatted string is
		// returned for input with syntax errors.
		throw new RuntimeException("Formatting should only be performed on syntactically valid code.");
	}
}
