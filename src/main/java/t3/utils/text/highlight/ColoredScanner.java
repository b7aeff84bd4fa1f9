/*
 * Scanner with no rules, so every character it reads gets the default token and a whole partition
 * is styled with the given attributes.
 */
package t3.utils.text.highlight;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class ColoredScanner extends BufferedRuleBasedScanner {
    final HighlightConfiguration owner;

    public ColoredScanner(HighlightConfiguration owner, TextAttribute attributes) {
        this.owner = owner;
        setDefaultReturnToken(new Token(attributes));
    }
}
