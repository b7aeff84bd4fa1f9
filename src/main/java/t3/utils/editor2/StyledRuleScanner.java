/*
 * Scanner with no rules whose default token carries the given text attribute, so every character
 * it scans gets that one style.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class StyledRuleScanner extends BufferedRuleBasedScanner {
	final CodeViewerConfiguration owner;
	
	public StyledRuleScanner(CodeViewerConfiguration owner, TextAttribute attr) {
		this.owner = owner;
		setDefaultReturnToken(new Token(attr));
	}
}
