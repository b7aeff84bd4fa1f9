package t3.eldanex.gui.popup;

import java.util.Timer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Pop-up window that temporarily takes over a
 * composite from its original parent and gives
 * it back on close.
 */
public class FloatingPanelWindow extends Window {

	private Composite hostComposite;
	private Composite originalParent;
	protected final Rectangle anchorBounds;
	private final Runnable onClose;

	/**
	 * Creates a new pop-up window.
	 * 
	 * @param parentShell the parent shell, or <code>
	 * </code>null<code></code> to create a top-level shell
	 * 
	 * @param pageComposite the content to drag to the new 
	 * pop-up.
	 * 
	 * @param originBounds the associated button bounds. 
	 * 
	 * @param width not used.
	 * 
	 * @param onClose runs when the pop-up is closed.
	 */
	protected FloatingPanelWindow(Shell parentShell, Composite pageComposite, Rectangle originBounds, @SuppressWarnings("SameParameterValue") int width, Runnable onClose) {
		
		super(parentShell);
		this.setShellStyle(SWT.TOOL | SWT.NO_TRIM | SWT.RESIZE);
		
		this.hostComposite = pageComposite;
		this.anchorBounds = originBounds;
		this.onClose = onClose;
	}

	/**
	 * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		// The wrapper is passed this window twice, as owner and as the window to act on.
		final Composite panelWrapper = new DialogHost(this, parent, SWT.NONE, this);

		panelWrapper.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 1, 1, 1).build());
		panelWrapper.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		// Border drawn on top, left and right sides but not the bottom side, using the themed
		// color or gray when the theme has none.
		panelWrapper.addPaintListener(event -> SwtUtils.drawBorder(event.gc, panelWrapper, 
				Theme.resolveColorFrom("smooth-border", 
						Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, true));

		// Reparenting must happen after the wrapper exists; the previous parent is recorded so
		// close can hand the composite back.
		moveContentTo(panelWrapper);

		return panelWrapper;
	}
	
	/**
	 * Records the current parent before reparenting; calling this twice would overwrite the saved
	 * parent with the wrapper.
	 */
	protected void moveContentTo(Composite panelWrapper) {
		this.originalParent = this.hostComposite.getParent();
		this.hostComposite.setParent(panelWrapper);
	}
	
	/**
	 * Move the content back to its original position
	 * unless the original parent is already disposed.
	 */
	protected void restoreParent() {
		// If the original parent was disposed meanwhile, the composite stays in the wrapper and is
		// disposed with the pop-up.
		if(!SwtUtils.isWidgetDisposedOrNull(this.originalParent))
			this.hostComposite.setParent(this.originalParent);
	}

	/**
	 * Connects an event listener that closes the
	 * pop-up when its shell is deactivated.
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);		
		// Any loss of focus closes the pop-up, including clicks on the main window.
		shell.addListener(SWT.Deactivate, event -> this.close());
	}

	/**
	 * Compute the initial location for this pop-up. This
	 * method uses the bounds received at construction
	 * to place itself right of the anchor, aligned with
	 * the bottom of the main shell.
	 * 
	 * @see org.eclipse.jface.window.Window#getInitialLocation(org.eclipse.swt.graphics.Point)
	 */
	@Override
	protected Point getInitialLocation(Point initialSize) {

		// X places the pop-up just right of the anchor, offset by the task bar left margin plus
		// one scaled pixel; Y puts its top so its height ends above the task bar bottom margin.
		// Both casts assume the task bar uses a GridLayout.
		Rectangle parentBounds = AppWindow.getShell().getBounds();
		return new Point(
			parentBounds.x + this.anchorBounds.x + this.anchorBounds.width + ((GridLayout)AppWindow.getInstance().getTaskBar().getLayout()).marginLeft + SwtUtils.scaleX(1),
			parentBounds.y + parentBounds.height - anchorBounds.height - ((GridLayout)AppWindow.getInstance().getTaskBar().getLayout()).marginBottom - SwtUtils.scaleX(1)
		);
	}
	
	/**
	 * Returns a fixed scaled width and the height
	 * of the anchor bounds.
	 */
	@Override
	protected Point getInitialSize() {
		// Height matches the anchor so the pop-up lines up with the button row.
		return new Point(SwtUtils.scaleX(305), anchorBounds.height);
	}

	/**
	 * Close the window and set the application "ready" toggle,
	 * which is reset after one second.
	 * 
	 * @see org.eclipse.jface.window.Window#close()
	 */
	@Override
	public boolean close() {
		
		/* move content back to original place */
		restoreParent();
		
		// Runs after the content is returned, so the callback sees the composite in its original
		// parent.
		this.onClose.run();
		
		// The ready toggle tells PanelToggleListener that the click which deactivated this pop-up
		// must not reopen it; HidePopupTask clears it after 1000 ms if no click consumed it.
		AppWindow.getInstance().setReady(true);
		// A new non-daemon timer per close; HidePopupTask cancels it after its single run.
		final Timer timer = new Timer();
		timer.schedule(new HidePopupTask(this, timer), 1000L);

		return super.close();
	}

}
