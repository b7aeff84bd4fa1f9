/*
 * Splits a Python document into typed regions before it is coloured. Each rule returns a token
 * whose data is one of the content-type names declared here. PythonSourceViewerConfiguration
 * registers a damager-repairer under those same constants, so the names must stay in step with it.
 */
package t3.utils.highlight.python;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.SourcePartitionScanner;

public class PythonPartitionScanner extends SourcePartitionScanner {

	public static final String MULTILINE_COMMENT = "__multiline_comment";
	public static final String SINGLELINE_COMMENT = "__singleline_comment";
	public static final String STRING_CLOSED = "__string_closed";
	public static final String JSON_TYPE = "__json";

	public static final String[] CONTENT_TYPES = new String[] {
			MULTILINE_COMMENT,
			SINGLELINE_COMMENT,
			STRING_CLOSED,
			JSON_TYPE
	};

	public PythonPartitionScanner() {
		super();
		IToken multilineComment = new Token(MULTILINE_COMMENT);
		IToken singlelineComment = new Token(SINGLELINE_COMMENT);
		IToken stringClosed = new Token(STRING_CLOSED);
		List<IPredicateRule> rules = new ArrayList<>();
		// The backslash escape stops \" from closing the string. Because the rule consumes text
		// through the closing quote, a '#' inside the string, as in "a#b", stays in the string
		// partition.
		rules.add(new SingleLineRule("\"", "\"", stringClosed,'\\'));
		rules.add(new SingleLineRule("'", "'", stringClosed,'\\'));
		// Everything from '#' to the end of its line is one comment partition, so the quote in #
		// it's opens no string.
		rules.add(new EndOfLineRule("#", singlelineComment));
		rules.add(new MultiLineRule("/*", "*/", multilineComment, (char) 0, true));
		IPredicateRule[] arr = new IPredicateRule[rules.size()];
		rules.toArray(arr);
		setPredicateRules(arr);
	}
}
