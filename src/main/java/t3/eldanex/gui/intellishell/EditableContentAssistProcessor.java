/*
 * Content assist processor that turns off automatic proposal and context popups while the owning
 * editor is running a task or its text widget is not editable. Otherwise it returns the inherited
 * trigger characters.
 */
package t3.eldanex.gui.intellishell;

import java.util.function.Supplier;

import t3.eldanex.mongodb.completion.SessionCompletionProcessor;
import t3.eldanex.mongodb.completion.MongoContentAssistProcessor;

class EditableContentAssistProcessor
	extends MongoContentAssistProcessor
{
	final IntelliShellEditor owner;

	EditableContentAssistProcessor(IntelliShellEditor owner_, SessionCompletionProcessor connection_, boolean inCommand_, Supplier supplier_)
	{
		super(connection_, inCommand_, supplier_);
		owner = owner_;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		if ( !owner.getContext2().isTaskRunning() && owner.sourceEditor.getTextWidget().getEditable())
			return super.getCompletionProposalAutoActivationCharacters();

		// An empty array means no typed character triggers automatic activation; explicit
		// invocation is not governed by this list.
		return new char[0];
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		if ( !owner.getContext2().isTaskRunning() && owner.sourceEditor.getTextWidget().getEditable())
			return super.getContextInformationAutoActivationCharacters();

		return new char[0];
	}
}
