/*
 * Paints a search-match ring around the control held by a ControlOverlay. On each paint event it
 * checks the overlay's highlighted flag and, when set, strokes a themed two-pixel rounded
 * rectangle just outside that control's bounds on the surface this listener is attached to.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

class SearchHighlightPainter implements PaintListener {

	final ControlOverlay painter;

	SearchHighlightPainter(ControlOverlay overlay) {
		painter = overlay;
	}

	@Override
	public void paintControl(PaintEvent e) {
		// The early return leaves the surface unpainted, so clearing the flag only removes the
		// ring once the surface repaints.
		if (!painter.highlighted)
			return;
		// Draw a rounded ring just outside the highlighted control's bounds.
		Rectangle bounds = painter.control.getBounds();
		e.gc.setAntialias(SWT.ON);
		e.gc.setLineStyle(SWT.LINE_SOLID);
		e.gc.setLineWidth(2);
		e.gc.setForeground(Theme.resolveColorFrom("search-highlight-border", ColorUtil.rgb(229, 207, 129)));
		// The ring is 4 scaled units larger each way and is shifted back by 2, so it clears the
		// control by 2 on every side. At 100% scale, a 100x20 control gets a 104x24 ring at x-2,
		// y-2.
		int ringWidth  = bounds.width  + SwtUtils.scaleX(4);
		int ringHeight = bounds.height + SwtUtils.scaleY(4);
		e.gc.drawRoundRectangle(bounds.x - SwtUtils.scaleX(2), bounds.y - SwtUtils.scaleY(2),
				ringWidth, ringHeight, SwtUtils.scaleX(10), SwtUtils.scaleY(10));
	}
}
