package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds every discovered item to the owning menu's dialog on selection.
 */
class CollectionView extends SelectionAdapter
{

	final AddFieldsMenuListener owner;

	CollectionView(AddFieldsMenuListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.owner.addAllDiscovered();
	}

}
