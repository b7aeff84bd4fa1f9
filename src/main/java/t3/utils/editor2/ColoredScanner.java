/*
 * Rule-based scanner with no rules that returns one token carrying the given attribute for all
 * text, so a whole partition is painted in a single style.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class ColoredScanner extends BufferedRuleBasedScanner 
{
    public ColoredScanner( final TextAttribute attribute ) 
    {
        super();
        
        this.setDefaultReturnToken( new Token( attribute ) );
    }
}
