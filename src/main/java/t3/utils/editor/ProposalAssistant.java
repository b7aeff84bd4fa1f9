package t3.utils.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import t3.eldanex.mongodb.editor.assist.MongoContentAssistProcessor;

public class ProposalAssistant extends ContentAssistant {
	private volatile boolean installed;

	/**
	 * Typing any of these characters closes the proposal popup.
	 */
	public static Set DELIMITERS = new HashSet<>(
			Arrays.asList(new Character[] { '.', ',', ';', '[', ']', '{', '}', '(', ')', ' ', '\t' }));

	protected boolean isDelimiter(char e) {
		return DELIMITERS.contains(e);
	}

	final void notifyProcessorTyped() {
		// Only the processor for the default partition is told about typing.
		IContentAssistProcessor p = getContentAssistProcessor("__dftl_partition_content_type");
		if(p instanceof MongoContentAssistProcessor) {
			((MongoContentAssistProcessor)p).onTyped();
		}
	}
	
	@Override
	protected ContentAssistant.AutoAssistListener createAutoAssistListener() {

		return new ContentAssistKeyListener(this);
	}

	@Override
	protected void install(IContentAssistSubjectControl control) {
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
		// While not installed the popup is reported as active, which makes the base class treat
		// assist as busy.
		return !installed || super.isProposalPopupActive();
	}

}
