/*
 * Declares the partition type names and builds rules that split a document into quoted strings,
 * line comments and block comments. Only the first three type names make up CONTENT_TYPES, which
 * the viewer configuration uses as its partition types; the shell types are not part of it.
 */
package t3.utils.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Partition scanner base with the comment and string partition types
 */
public abstract class SourcePartitionScanner extends RuleBasedPartitionScanner {
	public final static String MULTILINE_COMMENT_TYPE = "__multiline_comment";
	public final static String SINGLELINE_COMMENT_TYPE = "__singleline_comment";
	public final static String STRING_TYPE = "__string_closed";
	public final static String SHELL_PROMPT_TYPE = "__shell_prompt";
	public final static String SHELL_REMARK_TYPE = "__shell_remark";
	public final static String SHELL_OUTPUT_TYPE = "__shell_output";

	public final static String[] CONTENT_TYPES = { MULTILINE_COMMENT_TYPE, SINGLELINE_COMMENT_TYPE, STRING_TYPE };

	/**
	 * Returns the rules without installing them.
	 */
	protected List createRules() {

		Token multilineCommentToken = new Token(MULTILINE_COMMENT_TYPE);
		Token singleLineCommentToken = new Token(SINGLELINE_COMMENT_TYPE);
		Token strClosedToken = new Token(STRING_TYPE);

		List rules = new ArrayList();

		// Add rules for strings and single line comments.
		{
		// Double- and single-quoted strings share one token; a backslash escapes the closing
		// quote, and a quote not closed on the same line is not matched as a string.
		rules.add(new SingleLineRule("\"", "\"", strClosedToken, '\\'));
		rules.add(new SingleLineRule("'", "'", strClosedToken, '\\'));
		rules.add(new EndOfLineRule("//", singleLineCommentToken));
		}
		// Add rule for multi-line comments
		rules.add(new MultiLineRule("/*", "*/", multilineCommentToken, (char) 0, true));

		return rules;
	}
}
