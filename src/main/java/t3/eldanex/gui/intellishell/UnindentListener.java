/*
 * Selection adapter behind the Unindent Code tool item; each selection calls dedentCode on the
 * script editor's text editor.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnindentListener extends SelectionAdapter
{

	final ScriptEditor editor;

	UnindentListener(ScriptEditor editor) {
		super();
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		editor.getEditor().dedentCode();
	}
}
