/*
 * Rule that returns the given token for a single character from
 * JavaScriptScanner.PUNCTUATION_CHARS; otherwise it steps back one character and returns UNDEFINED
 * so other rules can try the same position.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

class PunctuationRule implements IRule
{
    PunctuationRule( final SourceLabelProvider scanner, final Token tok )
    {
        this.scanner = scanner;
        this.token = tok;
    }

    @Override
    public IToken evaluate( ICharacterScanner scanner )
    {
        char[] chars = new char[ 1 ];
        chars[ 0 ] = ( char ) scanner.read();

        if( JavaScriptScanner.PUNCTUATION_CHARS.indexOf( chars[ 0 ] ) >= 0 )
        {
            return token;
        }
        
        scanner.unread();
        
        return Token.UNDEFINED;
    }

    final Token token;
    final SourceLabelProvider scanner;
}
