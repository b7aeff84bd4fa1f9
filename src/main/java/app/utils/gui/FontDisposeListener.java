/*
 * Releases a font when a widget dispose event arrives, because SWT fonts hold native resources
 * that garbage collection does not free.
 */
package app.utils.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

/**
 * Disposes a font when the widget is disposed.
 * 
 */
class FontDisposeListener implements DisposeListener
{
	final Font font;
	final LinkCell owner;

	FontDisposeListener(LinkCell linkCell, Font font)
	{
		owner = linkCell;
		this.font = font;
	}

	@Override
	public void widgetDisposed(DisposeEvent e)
	{
		font.dispose();
	}
}
