/*
 * Splits a Ruby document into string and '#' comment regions. Each rule returns a token whose data
 * is a content-type name declared here, and RubySourceViewerConfiguration registers its
 * damager-repairers under the same constants.
 */
package t3.utils.highlight.ruby;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.SourcePartitionScanner;

public class RubyPartitionScanner extends SourcePartitionScanner {

	public static final String MULTILINE_COMMENT = "__multiline_comment";
	public static final String SINGLELINE_COMMENT = "__singleline_comment";
	public static final String STRING_CLOSED = "__string_closed";
	public static final String JSON_TYPE = "__json";

	public RubyPartitionScanner() {
		super();
		IToken singlelineComment = new Token(SINGLELINE_COMMENT);
		IToken stringClosed = new Token(STRING_CLOSED);
		List<IPredicateRule> rules = new ArrayList<>();
		// The backslash escape stops \" from ending the string, and because the rule consumes
		// through the closing quote, a '#' inside "a#b" stays in the string partition.
		rules.add(new SingleLineRule("\"", "\"", stringClosed,'\\'));
		rules.add(new SingleLineRule("'", "'", stringClosed,'\\'));
		// Everything from '#' to the end of its line becomes one comment partition, so the quote
		// in # it's opens no string.
		rules.add(new EndOfLineRule("#", singlelineComment));
		IPredicateRule[] arr = new IPredicateRule[rules.size()];
		rules.toArray(arr);
		setPredicateRules(arr);
	}
}
