/*
 * Implements an annotation drawing strategy that draws a one-pixel horizontal rule across the full
 * client width, along the bottom edge of the line above the annotated line. When no graphics
 * context is passed, it asks the widget to repaint that one-pixel strip instead.
 */
package t3.utils.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter.IDrawingStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

public class AnnotationLineDrawer implements IDrawingStrategy {
	public static final RGB LINE_COLOR = new RGB(230, 230, 230);

	

	@Override
	public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length, Color color) {

		int l = textWidget.getLineAtOffset(offset);
		// firstline, no line above
		if (l == 0)
			return;

		// get line above and draw the line
		int lineAbove = l - 1;
		int offsetOfLineAbove = textWidget.getOffsetAtLine(lineAbove);

		// The top pixel of the line above plus its height gives the boundary between the two
		// lines. For example, a line above starting at pixel 40 with height 16 puts the rule at y
		// = 56.
		int y = textWidget.getLinePixel(lineAbove) + textWidget.getLineHeight(offsetOfLineAbove);
		
		int x= textWidget.getClientArea().width;

		// A null GC means the painter wants the area cleared, so the strip is invalidated and
		// repainted rather than drawn on.
		if (gc != null) {
			// DRAW NOW
			Color oldColor = gc.getForeground();
			gc.setForeground(color);

			gc.setLineWidth(1);
			gc.setLineCap(SWT.CAP_SQUARE);
			gc.drawLine(0, y, x, y);

			// Restores the original foreground so later drawing on the same GC keeps its color.
			gc.setForeground(oldColor);
		} else {
			// just redraw
			textWidget.redraw(0, y, x, 1, true);
		}


	}

}
