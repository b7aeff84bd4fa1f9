package t3.utils.text.highlight2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.SourcePartitionScanner;

/**
 * The JSON scanner.
 */
public class JsonPartitionScanner extends SourcePartitionScanner {

  public final static String MULTILINE_COMMENT_TYPE= "__multiline_comment";
  public final static String SINGLELINE_COMMENT_TYPE= "__singleline_comment";
  public static final String STRING_CLOSED_TYPE = "__string_closed";
  public static final String JSON_TYPE = "__json";

  /**
   * Creates the partitioner and sets up the appropriate rules.
   */
  public JsonPartitionScanner() {

    super();

    IToken multiLine= new Token(MULTILINE_COMMENT_TYPE);
    IToken singeLine= new Token(SINGLELINE_COMMENT_TYPE);
    IToken stringClosed= new Token(STRING_CLOSED_TYPE);

    List<IPredicateRule> rules = new ArrayList<>();

    // Both quote styles share one closed-string type, and a backslash escapes the closing quote.
    rules.add(new MultiLineRule("\"", "\"", stringClosed, '\\'));
    rules.add(new MultiLineRule("'", "'", stringClosed, '\\'));

    rules.add(new EndOfLineRule("--", singeLine));
    // With no escape character (char 0) and breaksOnEOF true, an unterminated block comment runs
    // to the end of the document.
    rules.add(new MultiLineRule("/*", "*/", multiLine, (char) 0, true));

    setPredicateRules(rules.toArray(new IPredicateRule[rules.size()]));
  }
}
