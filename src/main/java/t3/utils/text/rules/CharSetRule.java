/*
 * Rule that matches one character from a given set and returns the supplied token. Otherwise it
 * puts the character back and returns Token.UNDEFINED so the scanner tries the next rule.
 */
package t3.utils.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CharSetRule implements IRule {

  private final String chars;
  private final Token token;

  public CharSetRule(String chars, Token token) {

    this.chars = chars;
    this.token = token;
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {

    int x;
    final String lChars = chars;

    // At end of input read() returns EOF, which indexOf never finds, so EOF is unread and not
    // matched.
    x = scanner.read();
    if (lChars.indexOf(x) >= 0) {
      return token;
    }

    scanner.unread();
    return Token.UNDEFINED;
  }

}
