package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the supplied suggestion into the panel's text field, unless the widget's data is marked
 * "exited".
 */
class SuggestionSelectListener extends SelectionAdapter
{
	final PathField panel;
	final Supplier textSupplier;
	final Consumer onSelect;

	SuggestionSelectListener(PathField panel, Supplier textSupplier, Consumer onSelect)
	{
		this.panel = panel;
		this.textSupplier = textSupplier;
		this.onSelect = onSelect;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{

		// Skip if the widget is marked as exited.
		if ("exited".equals(event.widget.getData()))
		{
			return;
		}

		String content = (String) textSupplier.get();

		// A null suggestion leaves the field and the stored value unchanged and does not call
		// onSelect.
		if (content != null)
		{
			// Set the selected text to the text box.
			panel.textField.setText(content);

			// Remember the selected text.
			panel.text = content;

			// Set the focus to the text box.
			panel.textField.setFocus();

			// Set the cursor to the end of the text.
			panel.textField.setSelection(content.length());

			onSelect.accept(panel.text);
		}
	}
}
