/*
 * Toggles the crash dialog's details pane. A click creates it when absent, or disposes it and
 * nulls the field when present. It then flips the button label and calls applySize to lay out
 * again.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CompletionTransform extends SelectionAdapter
{

	final Button reviewDetailsButton;
	final FieldValueDialog dialog;

	CompletionTransform(FieldValueDialog dialog, Button reviewDetailsButton)
	{
		this.dialog = dialog;
		this.reviewDetailsButton = reviewDetailsButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (dialog.detailsComposite == null)
		{
			dialog.createDetailsPane();
		}
		else
		{
			dialog.detailsComposite.dispose();
			dialog.detailsComposite = null;
		}
		// The label is flipped by comparing the current text, so it stays in step with the pane
		// only if it starts as "Review Details".
		reviewDetailsButton.setText(reviewDetailsButton.getText().equals("Review Details") ? "Hide Details" : "Review Details");
		dialog.applySize();
	}

}
