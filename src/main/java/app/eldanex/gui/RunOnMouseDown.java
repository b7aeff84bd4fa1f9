/*
 * Mouse listener that runs its stored action each time a mouse button is pressed over the widget
 * it listens to.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunOnMouseDown extends MouseAdapter
{
	final DragAndDropComposite owner;

	final Runnable action;

	RunOnMouseDown(final DragAndDropComposite owner, final Runnable action)
	{
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void mouseDown(final MouseEvent e)
	{
		action.run();
	}
};
