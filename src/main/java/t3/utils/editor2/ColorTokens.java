/*
 * Builds JFace rule-scanner tokens whose data is a TextAttribute coloured from a ColorScheme
 * entry, one factory per editor token kind. Each factory reads the scheme's colour for its kind,
 * converts it through ColorUtil and wraps it in a new Token on every call.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;
import t3.utils.gui.color.ColorScheme;
import t3.utils.gui.color.EditorTokenType;

public class ColorTokens
{
    public static Token numberToken( final ColorScheme scheme )
    {
       return colorToken( ColorUtil.getColor( scheme.getColorIfEnabled( EditorTokenType.NUMBER ).getRGB() ) );
    }

    public static Token stringToken( final ColorScheme scheme )
    {
        return colorToken( ColorUtil.getColor( scheme.getColorIfEnabled( EditorTokenType.STRING ).getRGB() ) );
    }

    public static Token punctuationToken( final ColorScheme scheme )
    {
        // Punctuation is the only kind drawn bold; the null background leaves the widget's
        // background in place.
        return styledToken( ColorUtil.getColor( scheme.getColorIfEnabled( EditorTokenType.PUNCTUATION ).getRGB() ), null, SWT.BOLD );
    }

    public static Token keywordToken( final ColorScheme scheme )
    {
        return colorToken( ColorUtil.getColor( scheme.getColorIfEnabled( EditorTokenType.KEYWORD ).getRGB() ) );
    }

    public static Token commentToken( final ColorScheme scheme )
    {
        return colorToken( ColorUtil.getColor( scheme.getColorIfEnabled( EditorTokenType.COMMENT ).getRGB() ) );
    }

    public static Token identifierToken( final ColorScheme scheme )
    {
        return colorToken( ColorUtil.getColor( scheme.getColorIfEnabled( EditorTokenType.IDENTIFIER ).getRGB() ) );
    }

    /**
     * Public so callers can combine any foreground, background and SWT style bits.
     */
    public static Token styledToken( Color fg, Color bg, int style )
    {
        TextAttribute ta = new TextAttribute( fg, bg, style );

        return attributeToken( ta );
    }

    private static Token colorToken( final Color color )
    {
        return attributeToken( new TextAttribute( color ) );
    }

    private static Token attributeToken( final TextAttribute textAttribute )
    {
        return new Token( textAttribute );
    }

}
