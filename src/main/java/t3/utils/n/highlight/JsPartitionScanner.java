/*
 * Splits a document into three content types (closed strings, line comments and block comments)
 * and leaves other text in the default type. These type strings are the ones the highlighting
 * setup and the editor's partition checks compare against.
 */
package t3.utils.n.highlight;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.SourcePartitionScanner;

public class JsPartitionScanner extends SourcePartitionScanner {

    public static final String PARTITION_MULTILINE_COMMENT = "__multiline_comment";
    public static final String PARTITION_SINGLELINE_COMMENT = "__singleline_comment";
    public static final String PARTITION_STRING_CLOSED = "__string_closed";

    public JsPartitionScanner() {

        Token multilineComment = new Token(PARTITION_MULTILINE_COMMENT);
        Token singlelineComment = new Token(PARTITION_SINGLELINE_COMMENT);
        Token stringClosed = new Token(PARTITION_STRING_CLOSED);

        List<IPredicateRule> rules = new ArrayList<>();
        // A quote that is not closed on its own line forms no string partition; a backslash
        // escapes the next character.
        rules.add(new SingleLineRule("\"", "\"", stringClosed, '\\'));
        rules.add(new SingleLineRule("'", "'", stringClosed, '\\'));
        rules.add(new EndOfLineRule("//", singlelineComment));
        rules.add(new MultiLineRule("/*", "*/", multilineComment, (char) 0, true));

        IPredicateRule[] result = new IPredicateRule[rules.size()];
        rules.toArray(result);
        setPredicateRules(result);
    }

}
