/*
 * Rule-less scanner whose default token gives every character one fixed text attribute, so a whole
 * partition is drawn in one color.
 */
package t3.utils.text.highlight2;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class ColoredTextScanner extends BufferedRuleBasedScanner {

  final SyntaxConfiguration owner;

  public ColoredTextScanner(SyntaxConfiguration owner, TextAttribute tt) {

    super();
    this.owner = owner;
    setDefaultReturnToken(new Token(tt));
  }
}
