package t3.utils.editor;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class ContentAssistKeyListener extends ContentAssistant.AutoAssistListener {

	final ProposalAssistant assistant;
	protected ContentAssistKeyListener(ProposalAssistant assistant) {
		assistant.super();

		this.assistant=assistant;
	}

	KeyEvent lastKeyEvent;
	
	@Override
	public void keyPressed(KeyEvent e) {

		// the same event may be delivered more than once
		if (lastKeyEvent != null) {
			// Events with the same timestamp are treated as repeats of the last one and ignored.
			if (lastKeyEvent.time == e.time) {
				return;
			}
		}
		lastKeyEvent = e;
		assistant.notifyProcessorTyped();
		// Delimiters and the left arrow close the popup before the normal auto-activation
		// handling.
		if (assistant.isDelimiter(e.character) || e.keyCode == SWT.ARROW_LEFT) {
			assistant.hide();
		}
		// Key presses with the Command modifier skip the auto-activation of the base listener.
		if ((e.stateMask & SWT.COMMAND) != 0) {
			return;
		}

		super.keyPressed(e);

	}

}
