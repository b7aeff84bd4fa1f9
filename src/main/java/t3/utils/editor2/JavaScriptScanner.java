/*
 * Scanner for JavaScript-like source that returns a coloured token for each recognised span, using
 * tokens that ColorTokens builds from one ColorScheme. At each position the rules are tried in
 * list order: quoted strings, block and line comments, single punctuation characters, numbers,
 * then keywords, and text no rule matches gets the identifier token. Because the string and
 * comment rules come first, punctuation and keywords inside them are not coloured on their own.
 */
package t3.utils.editor2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.text.rules.KeywordRule;
import t3.utils.gui.color.ColorScheme;

class JavaScriptScanner extends BufferedRuleBasedScanner
{
    JavaScriptScanner( final ColorScheme scheme )
    {
        setDefaultReturnToken( ColorTokens.identifierToken( scheme ) );

        final List<IRule> rules = new ArrayList<>();

        // Both quote styles stay on one line and treat a backslash as escape, so an escaped quote
        // does not end the string.
        rules.add( new SingleLineRule( "\"", "\"", ColorTokens.stringToken( scheme ), '\\' ) );
        rules.add( new SingleLineRule( "\'", "\'", ColorTokens.stringToken( scheme ), '\\' ) );
        // Block comments may span lines, have no escape character, and the final true lets an
        // unterminated comment run to the end of input.
        rules.add( new MultiLineRule( "/*", "*/", ColorTokens.commentToken( scheme ), ( char ) 0, true ) );
        rules.add( new EndOfLineRule( "//", ColorTokens.commentToken( scheme ) ) );

        Token punctuationToken = ColorTokens.punctuationToken( scheme );

        // single punctuation characters get their own token
        rules.add( scanner -> 
        {
            char[] chars = new char[1];
            chars[0] = ( char ) scanner.read();

            if( PUNCTUATION_CHARS.indexOf( chars[0] ) >= 0 )
                return punctuationToken;
            
            scanner.unread();
            
            return Token.UNDEFINED;
        } );

        rules.add( new NumberRule( ColorTokens.numberToken( scheme ) ) );
        
        rules.add( new KeywordRule( Arrays.asList( KEYWORDS ), false, ColorTokens.identifierToken( scheme ), ColorTokens.keywordToken( scheme ) ) );

        setRules( rules.toArray( new IRule[ 0 ] ) );
    }
    
    private static final String[] KEYWORDS = {
            "break", "case", "catch", "continue", "debugger", "default", "delete", "do", "else", "false",
            "finally", "for", "function", "if", "in", "instanceof", "import", "let", "new", "null",
            "return", "switch", "this", "throw", "true", "await",

            "class", "const", "enum", "export", "extends", "implements", "interface", "package",
            "private", "protected", "abstract", "arguments",

            "char", "eval", "final", "native", "public", "static", "super", "typeof", "while", "with", "yield",

            "goto", "try", "var"
    };

    /**
     * Shared with PunctuationRule so both scanners treat the same nine characters as punctuation.
     */
    public static final String PUNCTUATION_CHARS = "{}:[],();";
}
