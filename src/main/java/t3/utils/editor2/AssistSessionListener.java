/*
 * Completion listener that raises and clears the helper's shared updating flag as JFace content
 * assist sessions begin and end.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Keeps editor.updating true only while a content assist session is open.
 */
class AssistSessionListener implements ICompletionListener {
	final ContentAssistHelper editor;

	AssistSessionListener(ContentAssistHelper editor) {
		this.editor = editor;
	}

	public void assistSessionStarted(ContentAssistEvent event) {
		editor.updating = true;
	}

	public void assistSessionEnded(ContentAssistEvent event) {
		editor.updating = false;
	}

	/**
	 * Proposal selection changes are ignored; only session start and end matter here.
	 */
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
	}
}
