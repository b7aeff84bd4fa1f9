/*
 * Token scanner for shell output partitions that gives braces and square brackets the scheme's
 * identifier token; every other character is left to the base scanner's default token.
 */
package t3.utils.editor2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import t3.utils.gui.color.ColorScheme;

class ShellOutputScanner extends BufferedRuleBasedScanner {

	ShellOutputScanner(ColorScheme colorDefs) {
		List list = new ArrayList<>();
		Token identifierToken = ColorTokens.identifierToken(colorDefs);
		list.add(new IRule() {
			public IToken evaluate(ICharacterScanner scanner) {
				int c = scanner.read();
				if (c == '{' || c == '}' || c == '[' || c == ']') {
					return identifierToken;
				}
				// The rule must undo its read when it does not match, so that the base scanner can
				// consume the character with its default token.
				scanner.unread();
				return Token.UNDEFINED;
			}
		});
		setRules((IRule[]) list.toArray(new IRule[] {}));
	}

}
