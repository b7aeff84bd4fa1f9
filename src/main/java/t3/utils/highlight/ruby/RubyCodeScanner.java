/*
 * Colours the ordinary code of a Ruby document token by token. The constructor reads colours from
 * the editor settings once and builds tokens from them. It then registers string, '#' comment,
 * keyword and punctuation rules in that order. At each position the scanner keeps the first rule's
 * token that is not undefined, and any character no rule claims gets the identifier token.
 */
package t3.utils.highlight.ruby;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;

import t3.utils.text.rules.KeywordRule;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

class RubyCodeScanner extends RuleBasedScanner {    
	RubyCodeScanner() {

    		// The colours are read here, at construction, so an existing scanner keeps the colours
    		// that were current when it was built.
    		IToken identifierToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.IDENTIFIER).getRGB())));
    		IToken commentToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB())));
    		IToken keywordToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.KEYWORD).getRGB())));
    		// Punctuation alone adds SWT.BOLD, and the null background keeps the widget's default
    		// background.
    		IToken punctuationToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.PUNCTUATION).getRGB()),null,SWT.BOLD));
    		IToken stringToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.STRING).getRGB())));
    		// the number token is created, but no number rule is registered
    		IToken numberToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.NUMBER).getRGB())));

        // Any character that no rule matches is returned one at a time with this token, so
        // operators such as '=' show in the identifier colour.
        setDefaultReturnToken(identifierToken);
        
        List<IRule> list = new ArrayList<>();
        // Single line Strings
        list.add(new SingleLineRule("\"", "\"", stringToken, '\\'));

        // The backslash escape keeps the quote in 'it\'s' from ending the string, and both quote
        // styles use the string token.
        list.add(new SingleLineRule("'", "'", stringToken, '\\'));

        // Single-line Comments
        list.add(new EndOfLineRule("#", commentToken));
        
        // KeywordRule receives the word list below together with the keyword token and the
        // identifier token.
        list.add(new KeywordRule(Arrays.asList(RUBY_KEYWORDS), false, identifierToken, keywordToken));
        list.add(new IRule() {
			@Override
			public IToken evaluate(ICharacterScanner scanner) {
                // read() gives -1 at the end of input, which indexOf never finds. For example ','
                // is at index 4 of PUNCTUATION_CHARS, so it yields the bold token and consumes one
                // character.
                if (PUNCTUATION_CHARS.indexOf(scanner.read()) >= 0) {
                    return punctuationToken;
                }
                // The unread returns the scanner to its starting offset, so the default token
                // still covers this character instead of skipping it.
                scanner.unread();
				return Token.UNDEFINED;
			}
        });

        // toArray fills the presized array, and the order of the list is the order in which the
        // scanner tries the rules.
        setRules(list.toArray(new IRule[list.size()]));
    }
    
    /**
     * These are the words KeywordRule colours with the keyword token.
     */
    private static final String[] RUBY_KEYWORDS = {
    		"__ENCODING__",
    		"__LINE__",
    		"__FILE__",
    		"BEGIN",
    		"END",
    		"alias",
    		"and",
    		"begin",
    		"break",
    		"case",
    		"class",
    		"def",
    		"defined?",
    		"do",
    		"else",
    		"elsif",
    		"end",
    		"ensure",
    		"false",
    		"for",
    		"if",
    		"in",
    		"module",
    		"next",
    		"nil",
    		"not",
    		"or",
    		"redo",
    		"rescue",
    		"retry",
    		"return",
    		"self",
    		"super",
    		"then",
    		"true",
    		"undef",
    		"unless",
    		"until",
    		"when",
    		"while",
    		"yield"
	};
    
    /**
     * Unlike the Python set, this one has no ':', so the colon in :name is not matched by the
     * punctuation rule.
     */
    private static final String PUNCTUATION_CHARS = "{}[],();";
}
