/*
 * Content assistant that tracks whether it is installed and uses its own auto-activation key
 * listener. On each key press, that listener drops duplicate events, tells a Mongo completion
 * processor to cancel, and hides the popup on a delimiter or the left arrow, before the inherited
 * auto-activation handling runs.
 */
package t3.utils.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

import t3.eldanex.mongodb.completion.MongoContentAssistProcessor;

public class ProposalAssistant extends ContentAssistant {
	private volatile boolean installed;

	public static Set DELIMITERS = new HashSet<>(
			Arrays.asList(new Character[] { '.', ',', ';', '[', ']', '{', '}', '(', ')', ' ', '\t' }));

	/**
	 * For example, typing '.' or a space hides the popup.
	 */
	protected boolean isDelimiter(char e) {
		return DELIMITERS.contains(e);
	}

	final void notifyProcessorTyped() {
		IContentAssistProcessor p = getContentAssistProcessor("__dftl_partition_content_type");
		// Only a Mongo processor on the default partition is told to cancel; any other processor
		// is left alone.
		if(p instanceof MongoContentAssistProcessor) {
			((MongoContentAssistProcessor)p).cancel();
		}
	}
	
	@Override
	protected ContentAssistant.AutoAssistListener createAutoAssistListener() {

		return new ContentAssistKeyListener(this);
	}

	@Override
	public void install(IContentAssistSubjectControl control) {
		super.install(control);
		installed = true;
	}

	@Override
	public void install(ITextViewer textViewer) {

		super.install(textViewer);
		installed = true;

	}

	@Override
	public void uninstall() {
		installed = false;
		super.uninstall();
	}

	@Override
	protected boolean isProposalPopupActive() {
		// Reports the popup as active whenever the assistant is not installed.
		return !installed || super.isProposalPopupActive();
	}

	static class ContentAssistKeyListener extends ContentAssistant.AutoAssistListener {

		final ProposalAssistant assistant;
		protected ContentAssistKeyListener(ProposalAssistant assistant) {
			// AutoAssistListener is an inner class of ContentAssistant, so its constructor needs
			// the enclosing instance as qualifier.
			assistant.super();

			this.assistant=assistant;
		}

		KeyEvent lastKeyEvent;
	
		@Override
		public void keyPressed(KeyEvent e) {

			// the same event may be delivered more than once
			if (lastKeyEvent != null) {
				// Events are treated as duplicates by timestamp alone, so a second key event with
				// the same time is dropped even if it is a different key.
				if (lastKeyEvent.time == e.time) {
					return;
				}
			}
			lastKeyEvent = e;
			assistant.notifyProcessorTyped();
			if (assistant.isDelimiter(e.character) || e.keyCode == SWT.ARROW_LEFT) {
				assistant.hide();
			}
			// Command-modified keys still cancel and may hide above, but skip the inherited
			// auto-activation handling.
			if ((e.stateMask & SWT.COMMAND) != 0) {
				return;
			}

			super.keyPressed(e);

		}

	}
}
