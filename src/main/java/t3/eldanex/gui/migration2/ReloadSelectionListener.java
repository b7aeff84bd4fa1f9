/*
 * Selection listener that makes the owning MappingPanel reload on every selection and keeps no
 * state of its own.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener
	extends SelectionAdapter
{
	final MappingPanel prev;

	ReloadSelectionListener (MappingPanel prev_)
	{
		this.prev = prev_;
	}

	@Override
	public void widgetSelected (SelectionEvent e)
	{
		prev.reload();
	}
}
