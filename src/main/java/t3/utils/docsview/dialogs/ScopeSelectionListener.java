/*
 * When the scope combo changes, looks up the chosen entry's SearchScope in the owning
 * EditValueDialog. For the current-document scope and both field-not-present scopes it disables
 * the editor and ticks forceButton. If a value editor exists, it also focuses it and runs the
 * owner's validator. Any other scope enables the editor.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.CollectionStats;
import app.utils.docsview.SearchScope;

class ScopeSelectionListener
	extends SelectionAdapter
{
	ScopeSelectionListener(EditValueDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		int selectedIndex = owner.scopeCombo.getSelectionIndex();
		// The combo index is used directly as the list index, so the combo items and scopeOptions
		// must be in the same order.
		CollectionStats stats = (CollectionStats)owner.scopeOptions.get(selectedIndex);
		SearchScope scope = (SearchScope)stats.third;
		if (scope == SearchScope.CURRENT_DOCUMENT || scope == SearchScope.RESULT_SET_WITH_FIELD_NOT_PRESENT ||
			scope == SearchScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT)
		{
			owner.setEditorEnabled(false);
			owner.forceButton.setSelection(true);
			if (owner.valueEditor != null)
			{
				owner.valueEditor.setFocus();
				Runnable validator = owner.getEditorValidator();
				validator.run();
			}
		}
		else
			owner.setEditorEnabled(true);
	}

	final EditValueDialog owner;
}
