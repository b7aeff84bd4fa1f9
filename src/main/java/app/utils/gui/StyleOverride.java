package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Styler that overrides a segment's font, foreground and background with whichever of the three
 * were supplied.
 */
public class StyleOverride extends StyledString.Styler {

    private final Font font;

    private final Color foregroundColor;
    private final Color backgroundColor;

    public StyleOverride(Font overrideFont) {
        this(overrideFont, null, null);
    }

    public StyleOverride(Font overrideFont, Color foregroundOverride, Color backgroundOverride) {
        this.font = overrideFont;
        this.foregroundColor = foregroundOverride;
        this.backgroundColor = backgroundOverride;
    }

    /**
     * Null fields are skipped, so the one-argument constructor changes only the font and keeps the
     * existing colours. The styler does not create the font or colours and never disposes them.
     */
    public void applyStyles(TextStyle textStyle) {
        if (this.font != null) {
            textStyle.font = this.font;
        }
        if (this.foregroundColor != null) {
            textStyle.foreground = this.foregroundColor;
        }
        if (this.backgroundColor != null) {
            textStyle.background = this.backgroundColor;
        }
    }

}
