/*
 * Paints a whole partition in one colour: with no rules registered, every character is returned as
 * the default token made from the given attribute.
 */
package t3.utils.highlight.ruby;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class RubyColoredTokenScanner extends BufferedRuleBasedScanner {
	final RubySourceViewerConfiguration configuration;

	public RubyColoredTokenScanner(RubySourceViewerConfiguration configuration, TextAttribute attribute) {
		super();
		this.configuration = configuration;
		setDefaultReturnToken(	new Token(attribute));
	}

}
