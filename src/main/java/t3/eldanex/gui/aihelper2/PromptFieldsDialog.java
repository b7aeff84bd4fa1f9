package t3.eldanex.gui.aihelper2;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aihelper.model.PromptContext;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Field selection dialog that, on OK, stores the edited {@link #fieldSet} in the
 * owning {@link AiHelpComposite} and rebuilds its prompt message.
 *
 * <p>OK is refused while no field is selected.</p>
 */
class PromptFieldsDialog extends EditSourceFieldsDialog
{
    final AiHelpComposite owner;

    /**
     * The prompt context the user is editing, written back to the owner on OK.
     */
    final PromptContext fieldSet;

    /**
     * @param owner the panel that owns this dialog's output
     * @param parent the parent shell
     * @param promptContext the prompt context passed to the base dialog
     * @param contextSet the callback passed to the base dialog
     * @param fieldSet the prompt context being edited
     */
    PromptFieldsDialog(AiHelpComposite owner, Shell parent, PromptContext promptContext, Consumer<PromptContext> contextSet, PromptContext fieldSet)
    {
        super(parent, promptContext, contextSet);
        this.owner = owner;
        this.fieldSet = fieldSet;
    }

    @Override
    protected void okPressed()
    {
        // Refused when every source has no values, which also holds when there are no sources at
        // all.
        if(fieldSet.getSources().stream().allMatch(s -> s.getFieldNamesBySelection(true).isEmpty()))
        {
            MessageDialogs.showInformation(getShell(), "No fields selected", "No fields are selected. Please select fields to include in the prompt.");
            return;
        }

        // The base dialog runs first; the owner is changed only after that.
        super.okPressed();

        // The owner now holds this same object, so later edits to fieldSet change the owner's
        // prompt data too.
        owner.promptData = fieldSet;
        owner.promptData.setPromptMessage(owner.promptData.buildPromptMessage());
        // Sources are keyed by getKey; a repeated key replaces the earlier entry.
        owner.promptData.getSources().forEach(s -> owner.promptDataMap.put(s.getCollectionInfo(), s));
        // Persists the owner's state after the map has been updated.
        owner.saveOwnState();
    }
}
