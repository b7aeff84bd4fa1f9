/*
 * Paints a whole partition in one colour: it registers no rules, so every character comes back as
 * the default token built from the given attribute.
 */
package t3.utils.highlight.python;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class PythonColoredTokenScanner extends BufferedRuleBasedScanner {
	final PythonSourceViewerConfiguration configuration;

	public PythonColoredTokenScanner(PythonSourceViewerConfiguration configuration, TextAttribute attribute) {
		super();
		this.configuration = configuration;
		setDefaultReturnToken(	new Token(attribute));
	}

}
