/*
 * Partition scanner that splits source into closed strings, single-line comments and block
 * comments, leaving other text in the default partition. Its three type names are the same
 * literals that ShellViewerConfiguration colours.
 */
package t3.utils.editor2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import t3.utils.editor.SourcePartitionScanner;

public class StringCommentScanner extends SourcePartitionScanner {
	public static final String MULTILINE_COMMENT_TYPE = "__multiline_comment";
	public static final String SINGLELINE_COMMENT_TYPE = "__singleline_comment";
	public static final String STRING_CLOSED_TYPE = "__string_closed";

	public StringCommentScanner() {
		super();

		Token multilineComment = new Token(MULTILINE_COMMENT_TYPE);
		Token singlelineComment = new Token(SINGLELINE_COMMENT_TYPE);
		Token closedString = new Token(STRING_CLOSED_TYPE);

		List rules = new ArrayList();

		// Add rules for double quoted, single quoted and backtick strings
		rules.add(new SingleLineRule("\"", "\"", closedString, '\\'));
		rules.add(new SingleLineRule("'", "'", closedString, '\\'));
		// Backtick strings may span lines, and the backslash escape keeps an escaped quote from
		// closing any of the three string kinds.
		rules.add(new MultiLineRule("`", "`", closedString, '\\'));

		// Add rule for single line comments.
		rules.add(new EndOfLineRule("//", singlelineComment));

		// Add rule for multi line comments.
		rules.add(new MultiLineRule("/*", "*/", multilineComment, (char) 0, true));

		// There are no end-of-line fallbacks as in ShellPartitionScanner, so the text of an
		// unclosed quote stays in the default partition.
		IPredicateRule[] preddicateRules = new IPredicateRule[rules.size()];
		rules.toArray(preddicateRules);
		setPredicateRules(preddicateRules);
	}
}
