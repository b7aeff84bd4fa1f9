/*
 * Adds no rules and makes every token the default token carrying the given text attribute, so a
 * whole partition scanned by it gets one uniform style.
 */
package t3.utils.editor;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class ColoredScanner extends BufferedRuleBasedScanner {

    
	final ContentAssistSourceConfiguration owner;
	
	public ColoredScanner(ContentAssistSourceConfiguration owner,TextAttribute attribute) {
	    super();
		this.owner=owner;
		setDefaultReturnToken(new Token(attribute));
	}
}
