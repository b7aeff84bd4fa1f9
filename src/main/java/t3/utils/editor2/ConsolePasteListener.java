/*
 * Selection listener that passes the editor viewer's text widget to the helper's copyText on each
 * selection; the event is not read.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsolePasteListener extends SelectionAdapter {
	final ContentAssistHelper editor;

	ConsolePasteListener(ContentAssistHelper editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.copyText(editor.editorViewer.getTextWidget());
	}
}
