/*
 * Selection listener that makes the visual query builder panel reload its collection whenever the
 * widget it is attached to is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogSelectionListener
	extends SelectionAdapter
{
	final VisualQueryBuilderPanel dialog;

	DialogSelectionListener(VisualQueryBuilderPanel dialog_)
	{
		dialog = dialog_;
	}

	@Override
	public void widgetSelected(SelectionEvent event_)
	{
		dialog.reloadCollection();
	}
}
