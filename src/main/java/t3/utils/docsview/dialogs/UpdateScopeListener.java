/*
 * When the scope changes, saves the current editor value, then rebuilds and reloads the owning
 * EditValueDialog's editor. For the current-document and field-not-present scopes it disables the
 * editor. It then refills the fields, moves focus, records the selected type and lays out
 * fallbackComposite again.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.CollectionStats;
import app.utils.docsview.SearchScope;

class UpdateScopeListener
	extends SelectionAdapter
{
	UpdateScopeListener(EditValueDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.previousValue = owner.currentEditorValue();
		owner.rebuildValueEditor();
		owner.reloadEditor();
		int selectedIndex = owner.scopeCombo.getSelectionIndex();
		CollectionStats stats = (CollectionStats)owner.scopeOptions.get(selectedIndex);
		SearchScope scope = (SearchScope)stats.third;
		// There is no else branch, so other scopes keep the enabled state that the rebuild left.
		if (scope == SearchScope.CURRENT_DOCUMENT || scope == SearchScope.RESULT_SET_WITH_FIELD_NOT_PRESENT ||
			scope == SearchScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT)
			owner.setEditorEnabled(false);
		// Fields are refilled only when both editors exist. Focus goes to currentEditor when
		// convertButton is checked, and to valueEditor otherwise.
		if (owner.valueEditor != null && owner.currentEditor != null)
		{
			owner.populateFields();
			if (owner.convertButton.getSelection())
				owner.currentEditor.setFocus();
			else
				owner.valueEditor.setFocus();
		}
		if (owner.typeCombo.getSelectionIndex() != -1)
			owner.previousType = owner.selectableTypes[owner.typeCombo.getSelectionIndex()];
		// The layout runs last so the rebuilt controls are positioned after every change above.
		owner.fallbackComposite.layout();
	}

	final EditValueDialog owner;
}
