/*
 * Colours the ordinary code of a Python document token by token. The constructor turns six colours
 * from the editor settings into tokens and registers an ordered list of rules. At each position
 * the scanner tries those rules in list order and keeps the first token that is not undefined. Any
 * character that no rule claims comes back with the identifier token.
 */
package t3.utils.highlight.python;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;

import t3.utils.text.rules.KeywordRule;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

class PythonCodeScanner extends RuleBasedScanner {    
    public PythonCodeScanner() {
    		
    		// Each colour is looked up in the editor settings here, when the scanner is built, so
    		// a scanner that already exists keeps the colours that were current at that time.
    		IToken identifierToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.IDENTIFIER).getRGB())));
    		IToken commentToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB())));
    		IToken keywordToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.KEYWORD).getRGB())));
    		// Only punctuation also gets SWT.BOLD, and the null background leaves the widget's own
    		// background unchanged.
    		IToken punctuationToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.PUNCTUATION).getRGB()),null,SWT.BOLD));
    		IToken stringToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.STRING).getRGB())));
    		IToken numberToken = new Token(new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.NUMBER).getRGB())));

        // Text that no rule matches is returned one character at a time with this token, so an
        // operator such as '+' shows in the identifier colour.
        setDefaultReturnToken(identifierToken);
        
        List<IRule> list = new ArrayList<>();
        // Single line Strings
        list.add(new SingleLineRule("\"", "\"", stringToken, '\\'));

        // Both quote styles share the string token, and the backslash escape stops the quote in
        // 'it\'s' from closing the string early.
        list.add(new SingleLineRule("'", "'", stringToken, '\\'));

        // Single-line Comments
        list.add(new EndOfLineRule("--", commentToken));
        
        // Numbers
        list.add(new NumberRule(numberToken));
        
        // KeywordRule gets both the keyword token and the identifier token, together with the word
        // list below.
        list.add(new KeywordRule(Arrays.asList(PYTHON_KEYWORDS), false, identifierToken, keywordToken));
        
        // Punctuation
        list.add(new IRule() {
			@Override
			public IToken evaluate(ICharacterScanner scanner) {
                // read() returns the next character as an int, or -1 at the end of input, which
                // indexOf never finds. For example '(' is at index 6 of PUNCTUATION_CHARS, so it
                // returns the bold token and consumes that one character.
                if (PUNCTUATION_CHARS.indexOf(scanner.read()) >= 0) {
                    return punctuationToken;
                }
                // A rule that returns UNDEFINED must leave the scanner where it found it, or the
                // next rule or the default token would skip this character.
                scanner.unread();
				return Token.UNDEFINED;
			}
        });

        // The list is copied into an array, and the order of the list stays the order in which the
        // rules are tried.
        setRules(list.toArray(new IRule[0]));
    }
    
    /**
     * These are the words that KeywordRule colours with the keyword token, including the
     * capitalised constants False, None and True.
     */
    private static final String[] PYTHON_KEYWORDS = {
    	"False",
    	"None",
    	"True",
    	"and",
    	"as",
    	"assert",
    	"break",
    	"class",
    	"continue",
    	"def",
    	"del",
    	"elif",
    	"else",
    	"except",
    	"finally",
    	"for",
    	"from",
    	"global",
    	"if",
    	"import",
    	"in",
    	"is",
    	"lambda",
    	"nonlocal",
    	"not",
    	"or",
    	"pass",
    	"raise",
    	"return",
    	"try",
    	"while",
    	"with",
    	"yield"
	};
    
    /**
     * Each character here is a punctuation token of its own, so '.' or '=' is not matched by the
     * punctuation rule.
     */
    private static final String PUNCTUATION_CHARS = "{}:[],();";

    private static String[] PRIMITIVE_TYPES = {
        "void",
        "boolean",
        "char",
        "byte",
        "short",
        "int",
        "long",
        "float",
        "double"
    };
    
    private static String[] LITERALS = {
        "false",
        "null",
        "true"
    };
}
