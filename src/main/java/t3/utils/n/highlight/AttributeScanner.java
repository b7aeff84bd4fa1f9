/*
 * Has no rules, so every character comes back as the default token built from the given text
 * attribute, painting a whole partition in one style.
 */
package t3.utils.n.highlight;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class AttributeScanner extends BufferedRuleBasedScanner {

    final HighlightingConfiguration configuration;
    
	public AttributeScanner(HighlightingConfiguration configuration, TextAttribute textAttribute) { 
        super();
        this.configuration = configuration;
        setDefaultReturnToken(new Token( textAttribute ));
    }

}
