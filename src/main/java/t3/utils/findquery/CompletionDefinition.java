package t3.utils.findquery;

import t3.utils.editor2.ContentAssistHelper;

/**
 * Shows the dialog's selected value in its value editor whenever the selection changes.
 */
class CompletionDefinition implements BodyContext {

	final QueryDialog dialog;
	final ContentAssistHelper editor;

	CompletionDefinition(QueryDialog dialog, ContentAssistHelper editor) {
		this.dialog = dialog;
		this.editor = editor;
	}

	@Override
	public void onValueChanged() {
		// The editor given at construction is always the one updated, whichever value the dialog
		// selects.
		dialog.showValue(editor);
	}
}
