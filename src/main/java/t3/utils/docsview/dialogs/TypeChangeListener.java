/*
 * When the type combo changes, saves the editor's current value and rebuilds the value editor. If
 * an editor results, it refills and focuses it, then records the newly selected type.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TypeChangeListener
	extends SelectionAdapter
{
	TypeChangeListener(FieldDialogBase owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.previousValue = owner.currentEditorValue();
		owner.rebuildValueEditor();
		if (owner.valueEditor != null)
		{
			owner.populateFields();
			owner.valueEditor.setFocus();
		}
		// Index -1 means nothing is selected, and previousType is left as it was. Otherwise index
		// i maps to selectableTypes[i], so the combo and the array must share an order.
		if (owner.typeCombo.getSelectionIndex() != -1)
			owner.previousType = owner.selectableTypes[owner.typeCombo.getSelectionIndex()];
	}

	final FieldDialogBase owner;
}
