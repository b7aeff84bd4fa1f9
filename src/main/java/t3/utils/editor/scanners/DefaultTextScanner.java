package t3.utils.editor.scanners;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

/**
 * Colors the default partition of a language that has no keyword list: numbers, identifiers and
 * punctuation get the colors of the editor settings.
 */
public class DefaultTextScanner extends RuleBasedScanner {

	/**
	 * Each character here is a token of its own, so "<=" comes out as two punctuation tokens.
	 */
	private static final String PUNCTUATION_CHARS = "{}[]():;,.=<>+-*/%!&|^?~";

	public DefaultTextScanner() {
		Token numberToken = token(EditorTokenType.NUMBER);
		Token identifierToken = token(EditorTokenType.IDENTIFIER);
		Token punctuationToken = token(EditorTokenType.PUNCTUATION);

		List<IRule> rules = new ArrayList<>();
		// Rules run in list order at each offset. A digit cannot start a Java identifier, so a
		// number never falls through to the word rule.
		rules.add(new NumberRule(numberToken));
		rules.add(new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, identifierToken));
		rules.add(scanner -> {
			int c = scanner.read();
			// A negative value from read() means the end of the input.
			if (c >= 0 && PUNCTUATION_CHARS.indexOf(c) >= 0) {
				return punctuationToken;
			}
			// Unreading puts the offset back, so the scanner falls back to its default token for
			// this character.
			scanner.unread();
			return Token.UNDEFINED;
		});
		setRules(rules.toArray(new IRule[0]));
	}

	/**
	 * The colors are fixed when the scanner is built; a settings change shows only in a newly
	 * built scanner.
	 */
	private static Token token(EditorTokenType type) {
		return new Token(new TextAttribute(ColorUtil.getColor(
				EditorTextSettings.getInstance().getEditorColorDefinitions().getColorIfEnabled(type).getRGB())));
	}
}
