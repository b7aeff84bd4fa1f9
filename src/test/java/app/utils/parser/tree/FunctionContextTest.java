package app.utils.parser.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.Trees;
import org.junit.jupiter.api.Test;

/**
 * The shell's script parser: shell helpers (use, show), hashtag values, find chains, statements
 * ended by line breaks and regular expression literals, parsed the way the shell tab does.
 */
class FunctionContextTest {

	private FunctionContext parser;

	/** As the shell tab parses its input: shell helpers recognised. */
	private ProgramContext parseShell(String script) {
		Parser lexer = new ParserBuilder(script).setTraceEnabled(true).getParser();
		parser = new FunctionContext(new CommonTokenStream(lexer));
		// Stops errors from being printed. getNumberOfSyntaxErrors still counts them.
		parser.removeErrorListeners();
		return parser.program();
	}

	private static ParseTree first(ParseTree tree, int rule) {
		// First match in tree order. Throws NoSuchElementException when the rule is absent.
		return Trees.findAllRuleNodes(tree, rule).iterator().next();
	}

	@Test
	void shellHelpersParseAsCommands() {
		ProgramContext tree = parseShell("use shop\nshow collections");

		assertEquals(0, parser.getNumberOfSyntaxErrors());
		TargetCommandStatementContext use = (TargetCommandStatementContext) first(tree, FunctionContext.RULE_targetCommandStatement);
		assertEquals("use", use.getKeyword().getText());
		assertEquals("shop", use.getTarget().getText());
		KeywordCommandStatementContext show = (KeywordCommandStatementContext) first(tree, FunctionContext.RULE_keywordCommandStatement);
		assertEquals("show", show.getKeyword().getText());
		assertEquals("collections", show.getCommandArgument().getText());
	}

	@Test
	void findChainReadsAsMethodCallsOnTheCollection() {
		ProgramContext tree = parseShell("db.users.find({age: {$gt: 5}}).sort({age: -1}).limit(3)");

		assertEquals(0, parser.getNumberOfSyntaxErrors());
		SourceElementContext statement = (SourceElementContext) first(tree, FunctionContext.RULE_sourceElement);
		SingleExpressionContext call = statement.statement().expressionStatement().expressionSequence().expressionAt(0);
		List<String> methods = new ArrayList<>();
		// Walks from the outermost call inward and inserts at the front, so the list ends up in
		// source order. The loop stops at the receiver.
		while (call instanceof ArgumentsExpressionContext pec && pec.expression() instanceof MemberDotExpressionContext member) {
			methods.add(0, member.memberName().getText() + pec.arguments().getText());
			call = member.expression();
		}
		assertEquals(List.of("find({age:{$gt:5}})", "sort({age:-1})", "limit(3)"), methods);
		assertEquals("db.users", call.getText());
	}

	@Test
	void hashtagValueReachesTheListener() {
		List<String> hashtags = new ArrayList<>();
		ParseTreeWalker.DEFAULT.walk(new EmptyListener() {
			@Override
			public void checkHashtag(PrefixedPropertyAssignmentContext ctx) {
				hashtags.add(ctx.getPropertyName().getText() + "=" + ctx.getPrefix().getText() + ctx.getIdentifier().getText());
			}
		}, parseShell("db.logs.find({at: #now, n: 1})"));

		assertEquals(0, parser.getNumberOfSyntaxErrors());
		assertEquals(List.of("at=#now"), hashtags);
	}

	@Test
	void lineBreakEndsAStatementAndSlashesTellRegexFromDivision() {
		// "a / b / c" must lex as two divisions. The line break alone must split the two
		// statements.
		ProgramContext tree = parseShell("x = a / b / c\ndb.c.find({name: /^ab+c/i})");

		assertEquals(0, parser.getNumberOfSyntaxErrors());
		assertEquals(2, Trees.findAllRuleNodes(tree, FunctionContext.RULE_sourceElement).size());
		List<String> regexes = new ArrayList<>();
		// After parsing, the token stream holds every lexed token.
		for (Token token : ((CommonTokenStream) parser.getTokenStream()).getTokens()) {
			if (token.getType() == Parser.RegularExpressionLiteral) {
				regexes.add(token.getText());
			}
		}
		assertEquals(List.of("/^ab+c/i"), regexes);
	}
}
