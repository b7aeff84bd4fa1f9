package t3.utils.parsing;

import java.util.Set;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Vocabulary;

import com.vmware.antlr4c3.CodeCompletionCore;

/**
 * Code completion for an ANTLR parser: antlr4-c3's completion core, which collects the token types
 * that may come at the caret and the "preferred" rules (such as table or column names) that may
 * start there, with the parser's vocabulary and rule names at hand to name them.
 */
public class ParserHelper extends CodeCompletionCore {

	/**
	 * Kept here as well, for the vocabulary and rule names read below.
	 */
	private final Parser parser;

	public ParserHelper(Parser parser, Set<Integer> preferredRules, Set<Integer> ignoredTokens) {
		super(parser, preferredRules, ignoredTokens);
		this.parser = parser;
	}

	public Vocabulary getVocabulary() {
		return parser.getVocabulary();
	}

	public String[] getRuleNames() {
		return parser.getRuleNames();
	}

	/**
	 * Nothing to drop: antlr4-c3 clears what it found at the start of each collection.
	 */
	public void reset() {
	}

	/**
	 * Returns the core's token, rule and rule-position maps in a RuleContextInfo; the same map
	 * objects are handed over, not copies.
	 */
	@Override
	public RuleContextInfo collectCandidates(int caretTokenIndex, ParserRuleContext context) {
		CandidatesCollection found = super.collectCandidates(caretTokenIndex, context);
		RuleContextInfo candidates = new RuleContextInfo();
		candidates.tokens = found.tokens;
		candidates.rules = found.rules;
		candidates.rulePositions = found.rulePositions;
		return candidates;
	}
}
