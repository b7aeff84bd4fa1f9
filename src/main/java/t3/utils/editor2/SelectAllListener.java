/*
 * Selection listener that selects all text, through the helper's override when one is set, then
 * runs the line change callback if there is one.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllListener extends SelectionAdapter {
	final ContentAssistHelper editor;

	SelectAllListener(ContentAssistHelper editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		if (editor.selectAllOverride != null)
			editor.selectAllOverride.run();
		else
			editor.editorViewer.getTextWidget().selectAll();

		if (editor.lineChangeListener != null)
			editor.lineChangeListener.run();
	}
}
