/*
 * Partition scanner for a shell console: each line whose language id is not "script" becomes a
 * single prompt, remark or output partition, while script lines are split into strings and
 * comments by the inherited predicate rules. The helper gives the language id for a line start and
 * the offset up to which that line is read.
 */
package t3.utils.editor2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import t3.utils.editor.SourcePartitionScanner;

public class ShellPartitionScanner extends SourcePartitionScanner {

	public static final IToken PROMPT_TOKEN = new Token("__shell_prompt");
	public static final IToken REMARK_TOKEN = new Token("__shell_remark");
	public static final IToken OUTPUT_TOKEN = new Token("__shell_output");
	public static final IToken MULTILINE_COMMENT_TOKEN = new Token("__multiline_comment");
	public static final IToken SINGLELINE_COMMENT_TOKEN = new Token("__singleline_comment");
	public static final IToken STRING_TOKEN = new Token("__string_closed");

	public static final String[] CONTENT_TYPES = new String[] { "__multiline_comment", "__singleline_comment", "__string_closed",
			"__shell_prompt", "__shell_remark", "__shell_output" };

	private final ContentAssistHelper editor;

	public ShellPartitionScanner(ContentAssistHelper editor) {
		this.editor = editor;

		// Order matters: the closed-string and comment rules run first, so the end-of-line quote
		// rules below only match a quote left unclosed.
		List list = new ArrayList();
		list.add(new SingleLineRule("\"", "\"", STRING_TOKEN, '\\'));
		list.add(new SingleLineRule("'", "'", STRING_TOKEN, '\\'));
		list.add(new MultiLineRule("`", "`", STRING_TOKEN, '\\'));
		// The true flag lets an unclosed block comment end at the end of the document instead of
		// failing.
		list.add(new MultiLineRule("/*", "*/", MULTILINE_COMMENT_TOKEN, (char) 0, true));
		list.add(new EndOfLineRule("//", SINGLELINE_COMMENT_TOKEN));

		list.add(new EndOfLineRule("\"", STRING_TOKEN));
		list.add(new EndOfLineRule("'", STRING_TOKEN));
		list.add(new EndOfLineRule("`", STRING_TOKEN));

		IPredicateRule[] preddicateRules = new IPredicateRule[list.size()];
		list.toArray(preddicateRules);
		setPredicateRules(preddicateRules);
	}

	public IToken nextToken() {
		fTokenOffset = fOffset;

		int nFirstCharacter = read();

		// The id is looked up by the start of the line holding the current offset, so it applies
		// to the whole line.
		int nLineIndex = editor.getLineStartOffset(fOffset);
		String sMode = editor.getLanguageId(nLineIndex);
		if (nFirstCharacter != -1 && !"script".equals(sMode)) {
			// If we have encountered a prompt or remark, then we quickly move
			// to the next lines
			fColumn = UNDEFINED;

			// Consumes characters until end of input or the helper's bound, so the rest of that
			// line forms one partition.
			int nLineStartOffset = editor.getTextLength(nLineIndex);
			int i;
			do {
				i = read();
			} while (i != -1 && fOffset < nLineStartOffset);
			// A read past the end returns -1 but still moves the offset forward, so one character
			// is stepped back.
			if (i == -1)
				unread(); // Remove the last not found character

			fContentType = null;

			if (sMode.equals("prompt"))
				return PROMPT_TOKEN;
			if (sMode.equals("remark"))
				return REMARK_TOKEN;
			if (sMode.equals("welcome"))
				return REMARK_TOKEN;

			return OUTPUT_TOKEN;
		} else {
			// Gives back the first character so the inherited rules start scanning at the token
			// offset.
			unread();
			return super.nextToken();
		}
	}
};
