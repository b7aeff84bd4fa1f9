/*
 * Copies the host widget's count, converted with toString, to the clipboard whenever a selection
 * event reaches this listener.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;

class LinkOpenListener extends SelectionAdapter
{
	final CountWidget host;

	LinkOpenListener(CountWidget host)
	{
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		Clipboard2.copyText(host.count.toString());
	}
}
