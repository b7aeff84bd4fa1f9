package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Indents the selected lines of the editor, or inserts an indent at the caret.
 */
class IndentAction extends SelectionAdapter {
	final ContentAssistHelper editor;

	IndentAction(ContentAssistHelper editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event itself is ignored; every selection indents.
		editor.indentCode();
	}
}
