/*
 * Scans text into colored tokens: keywords, double- or single-quoted strings, line comments,
 * punctuation and numbers each get a token from the color scheme, and anything no rule claims is
 * colored as an identifier. At each position the rules are tried in list order, so an earlier rule
 * wins where two could match.
 */
package t3.utils.editor2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.text.rules.KeywordRule;
import t3.utils.gui.color.ColorScheme;

class SourceLabelProvider extends RuleBasedScanner {

    public SourceLabelProvider(ColorScheme colorScheme) {
        Token identifierToken = ColorTokens.identifierToken(colorScheme);
        Token commentToken = ColorTokens.commentToken(colorScheme);
        Token keywordToken = ColorTokens.keywordToken(colorScheme);
        Token punctuationToken = ColorTokens.punctuationToken(colorScheme);
        Token stringToken = ColorTokens.stringToken(colorScheme);
        Token numberToken = ColorTokens.numberToken(colorScheme);

        this.setDefaultReturnToken(identifierToken);

        List rules = new ArrayList();
        // Put first so that words are checked against the keyword list before any other rule runs
        // at that position.
        rules.add(new KeywordRule(Arrays.asList(KEYWORDS), false, identifierToken, keywordToken));

        // Strings end at the matching quote on the same line; a backslash escapes the next
        // character, so \" does not close the string.
        rules.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        rules.add(new SingleLineRule("'", "'", stringToken, '\\'));
        rules.add(new EndOfLineRule("//", commentToken));
        rules.add(new PunctuationRule(this, punctuationToken));
        rules.add(new NumberRule(numberToken));

        setRules((IRule[])rules.toArray(new IRule[rules.size()]));
    }

    private static final String[] KEYWORDS = { "break", "case", "catch", "continue", "debugger", "default", "delete", "do", "else", "finally", "for", "function", "if", "in", "instanceof","import", "new", "return", "switch", "this", "throw", "true", "try", "false", "null" };
    private static final String PUNCTUATION = "{}:[],();";
    private static String[] TYPES = { "void", "boolean", "char", "byte", "short", "int", "long", "float", "double" };
    private static String[] LITERALS = { "false", "null", "true" };
}
