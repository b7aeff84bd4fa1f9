package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;

/**
 * Almost transparent overlay shell; mouse clicks on it are handled by
 * {@link OverlayClickListener}.
 */
public class DismissableWindow extends BaseTourWindow {
	/**
	 * Runs when the overlay is dismissed; the shown code only stores it.
	 */
	final Runnable closeAction;
	
	protected DismissableWindow(Shell parentShell, Runnable closeAction) {
		// Zero size at construction; the real bounds come later from positionAt.
		super(parentShell, 0, 0);
		setShellStyle(24);
		this.closeAction = closeAction;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		// Nearly invisible but not fully transparent, so the shell still receives mouse clicks;
		// Windows uses the lowest alpha of 1.
		newShell.setAlpha(Platform2.isWindows() ? 1 : 13);
		newShell.addMouseListener(new OverlayClickListener(this));
	}

	// Covers the given rectangle, or collapses to nothing when there is no arrow position
	public void positionAt(Rectangle rect, ArrowPosition position) {
		if (position == ArrowPosition.NONE) {
			applyBounds(0, 0, 0, 0);
		} else {
			applyRectangle(rect);
		}
	}

}
