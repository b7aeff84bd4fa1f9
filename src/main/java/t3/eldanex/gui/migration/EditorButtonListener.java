/*
 * Selection handler that calls addChild on the unit editor dialog's mappingActions for each click.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorButtonListener extends SelectionAdapter
{
	final UnitEditorDialog editor;
	
	EditorButtonListener(UnitEditorDialog editor)
	{
		this.editor=editor;
	}
	
	@Override public void widgetSelected(SelectionEvent e)
	{
		editor.mappingActions.addChild();
	}
}
