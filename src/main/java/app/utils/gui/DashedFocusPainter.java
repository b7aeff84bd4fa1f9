package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.SwtUtils;

/**
 * A paint listener which draws a dashed focus rectangle for any control.
 *
 */
public class DashedFocusPainter implements PaintListener
{
	private Control control;

	public DashedFocusPainter(Control control)
	{
		super();
		this.control = control;
	}

	@Override
	public void paintControl(PaintEvent e)
	{
		final Point controlSize = control.getSize();
		// The inset is scaled, so the gap around the outline grows with the screen DPI.
		final int focusInsets = SwtUtils.scaleX(3);

		// Clear the control area.
		e.gc.setLineStyle(SWT.LINE_DASH);
		e.gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// The fill uses the GC's existing background color; only the foreground is set to dark
		// gray, for the dashed outline.
		e.gc.fillRectangle(0, 0, controlSize.x, controlSize.y);

		// Draw the focus outline.
		e.gc.drawRoundRectangle(focusInsets, focusInsets, controlSize.x - (focusInsets * 2) - 1, controlSize.y - (focusInsets * 2) - 1, (focusInsets * 2),
			(focusInsets * 2));
	}
}
