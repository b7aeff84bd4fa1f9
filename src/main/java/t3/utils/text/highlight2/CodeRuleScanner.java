/*
 * Tokenizes default-content text for coloring: double- and single-quoted strings, "--" line
 * comments, numbers, keywords taken from KeywordTable, other detected words as identifiers, and
 * single punctuation characters. Each token's color is read once from the editor color settings
 * when the scanner is constructed. Rules are tried in list order at each position, and the first
 * rule that returns a defined token wins. So a quote or "--" is claimed before the number, word or
 * punctuation rules see it.
 */
package t3.utils.text.highlight2;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;

import t3.utils.antlr.context.KeywordTable;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;
import t3.utils.text.rules.KeywordRule;

class CodeRuleScanner extends RuleBasedScanner {

  CodeRuleScanner() {

    final Token identifierToken = new Token(new TextAttribute(ColorUtil.getColor(
        EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.IDENTIFIER).getRGB())));

    final Token commentToken = new Token(new TextAttribute(ColorUtil.getColor(
        EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB())));

    final Token keywordToken = new Token(new TextAttribute(ColorUtil.getColor(
        EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.KEYWORD).getRGB())));

    // Punctuation is the only token drawn in bold.
    final Token punctuationToken = new Token(new TextAttribute(ColorUtil.getColor(
        EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.PUNCTUATION).getRGB()), null, SWT.BOLD));

    final Token strToken = new Token(new TextAttribute(ColorUtil.getColor(
        EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.STRING).getRGB())));

    final Token numToken = new Token(new TextAttribute(ColorUtil.getColor(
        EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.NUMBER).getRGB())));

    List<IRule> rules = new ArrayList<>();
    rules.add(new SingleLineRule("\"", "\"", strToken, '\\'));
    rules.add(new SingleLineRule("'", "'", strToken, '\\'));
    // Text from "--" to the end of the line is colored as a comment.
    rules.add(new EndOfLineRule("--", commentToken));
    IToken nnToken = numToken;
    rules.add(new NumberRule(nnToken));
    IToken tkToken3 = keywordToken;
    IToken tkToken2 = identifierToken;
    // Listed keywords match ignoring case. Any other word the detector accepts gets the identifier
    // token rather than falling through to later rules.
    rules.add(new KeywordRule(getKeywords(), true, tkToken2, tkToken3));
    IToken tkToken1 = punctuationToken;
    // Consumes one character and returns the punctuation token when it is in PUNCTUATION_CHARS.
    // Otherwise it unreads the character so the scanner's default token covers it. The logic is
    // the same as CharSetRule.
    rules.add((ICharacterScanner scanner) -> {

      int x;
      final Token lToken = (Token) tkToken1;
      final String lChars = PUNCTUATION_CHARS;

      x = scanner.read();
      // At end of input read() returns EOF (-1), and indexOf(-1) finds nothing, so EOF is unread
      // and the rule returns UNDEFINED.
      if (lChars.indexOf(x) >= 0) {
        return lToken;
      }

      scanner.unread();
      return Token.UNDEFINED;
    });

    setRules(rules.toArray(new IRule[] {}));
  }

  private static String[] LITERAL_KEYWORDS = { "false", "null", "true" };
  private static String[] PRIMITIVE_TYPES = { "void", "boolean", "char", "byte", "short", "int", "long", "float", "double" };

  /**
   * Each of these characters matches on its own, one character per rule match.
   */
  private static final String PUNCTUATION_CHARS = "{}:[],();";

  /**
   * Collects the KeywordTable.TOKEN_NAMES entries that start with "K_", with the prefix stripped;
   * for example, "K_ABC" becomes "ABC". Names without the prefix are skipped.
   */
  private ImmutableList getKeywords() {

    final String prefix = "K_";
    ImmutableList.Builder<String> builder = ImmutableList.builder();
    for (final String tt : KeywordTable.TOKEN_NAMES) {
      if (tt.startsWith(prefix)) {
        builder.add(tt.substring(prefix.length()));
      }
    }
    return builder.build();
  }
}
