/*
 * Selection listener that hands the editor viewer's text widget to the helper's pasteText on every
 * selection, ignoring the event.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorCopyListener extends SelectionAdapter {
	final ContentAssistHelper editor;

	EditorCopyListener(ContentAssistHelper editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.pasteText(editor.editorViewer.getTextWidget());
	}
}
