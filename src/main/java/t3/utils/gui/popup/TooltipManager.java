package t3.utils.gui.popup;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Tooltip view.
 */
public final class TooltipManager {
	private static TooltipManager instance;
	private ToolTip tip;
	/**
	 * Both handlers are held in fields so hide() can remove exactly the instances show() added.
	 */
	private final EventHandler<MouseEvent> exitHandler = this::onMouseExit;
	/**
	 * Entering and moving both only set hovering, so any motion over the anchor keeps the tooltip
	 * alive.
	 */
	private final EventHandler<MouseEvent> moveHandler = this::onMouseEnter;
	private Node anchor;
	private boolean hovering = false;

	private TooltipManager(){
		// The numeric style flags are passed through to SWT as given; the tip belongs to whichever
		// shell is active when the singleton is first built.
		tip = new ToolTip(Display.getDefault().getActiveShell(), 2052);
		tip.addSelectionListener(new TooltipSelectionListener(this));
	}
	
	/**
	 * Handles mouse entering.
	 * @param evt The mouse event.
	 */
	private void onMouseEnter(MouseEvent evt){
		hovering = true;
	}
	
	/**
	 * Handles mouse exiting.
	 * @param evt The mouse event.
	 */
	private void onMouseExit(MouseEvent evt){
		hovering = false;
		scheduleHideCheck();
	}
	
	/**
	 * Causes the tooltip to re-check for hiding.
	 */
	private void scheduleHideCheck(){
		// Polls every 500 ms: while hovering the check reschedules itself, otherwise it hides.
		// Re-entering before the tick cancels the hide.
		final var compare = new Timeline(
				new KeyFrame(Duration.millis(500), $ -> 
					{
							if(hovering){
								scheduleHideCheck();
							} else {
								hide();
							}
					}));
		compare.play();
	}
	
	/**
	 * Hides the tooltip
	 */
	public void hide(){
		tip.setVisible(false);
		if(anchor != null){
			anchor.removeEventHandler(MouseEvent.MOUSE_EXITED, exitHandler);
			anchor.removeEventHandler(MouseEvent.MOUSE_ENTERED, moveHandler);
			anchor.removeEventHandler(MouseEvent.MOUSE_MOVED, moveHandler);
		}
		hovering = false;
		anchor= null;
	}
	
	/**
	 * Displays the tool tip.
	 * @param anchor The node to anchor the view adjusted to.
	 * @param msg The message of the tool tip.
	 * @param x The x-coordinate of the tooltip.
	 * @param y The y-coordinate of the tooltip.
	 */
	public void show(Node anchor, String msg, double x, double y){
		// Repeated show calls for the same anchor and message while hovering are ignored, so
		// mouse-move driven callers do not flicker the tip.
		if(anchor == this.anchor && tip.getMessage().equals(msg) && hovering)
			return;
		// Detaches handlers from any previous anchor before attaching to the new one.
		hide();
		this.anchor = anchor;
		
		
		tip.setText(msg);
		
		this.anchor.addEventHandler(MouseEvent.MOUSE_EXITED, exitHandler);
		this.anchor.addEventHandler(MouseEvent.MOUSE_ENTERED, moveHandler);
		this.anchor.addEventHandler(MouseEvent.MOUSE_MOVED, moveHandler);
		// Marks as hovering immediately so a pending hide check does not close the new tip.
		onMouseEnter(null);
		
		tip.setLocation((int) x, (int) y);
		tip.setMessage(msg);
		// The text is cleared after the message is set, so only the message is displayed.
		tip.setText("");
		
		tip.setVisible(true);
	}
	
	/**
	 * Lazily created on first call; synchronized so concurrent callers get one instance.
	 */
	public static synchronized TooltipManager getInstance(){
		if(instance == null)
			instance = new TooltipManager();
		return instance;
	}
}
