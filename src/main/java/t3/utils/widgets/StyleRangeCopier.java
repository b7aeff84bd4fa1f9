/*
 * A styler that copies the look of one fixed StyleRange onto each text style a StyledString hands
 * it. This lets a range taken from styled text be reused as a styler.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

class StyleRangeCopier extends StyledString.Styler {

	final StyleRange range;

	StyleRangeCopier(StyleRange range) {
		this.range = range;
	}
	
	@Override
	public void applyStyles(TextStyle textStyle) {
		// The cast requires the caller to pass a StyleRange; a plain TextStyle throws
		// ClassCastException. Start and length are not copied, so the target keeps its own
		// position.
		StyleRange style = (StyleRange) textStyle;
		style.foreground = range.foreground;
		style.background = range.background;
		style.font = range.font;
		style.borderStyle = range.borderStyle;
		style.borderColor = range.borderColor;
		style.data = range.data;
		style.metrics = range.metrics;
		style.rise = range.rise;
		style.strikeout = range.strikeout;
		style.strikeoutColor = range.strikeoutColor;
		style.underline = range.underline;
		style.underlineColor = range.underlineColor;
		style.underlineStyle = range.underlineStyle;
		style.fontStyle = range.fontStyle;
	}
}
