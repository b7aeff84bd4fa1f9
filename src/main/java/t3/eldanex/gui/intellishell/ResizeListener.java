/*
 * Resize listener that asks the connection tab to scroll, passing false, whenever the observed
 * control changes size.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeListener
	extends ControlAdapter
{
	final ConnectionTab owner;
	ResizeListener(ConnectionTab owner_)
	{
		owner = owner_;
	}

	@Override
	public void controlResized(ControlEvent event_)
	{
		owner.requestScroll(false);
	}
}
