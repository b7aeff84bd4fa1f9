/*
 * Reacts to Enter presses by saving the holder's text field contents and passing them to a
 * callback.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter
{
	final TextFieldHolder panel;
	final Consumer callback;

	EnterKeyListener(TextFieldHolder panel, Consumer onEnterPressed)
	{
		this.panel = panel;
		this.callback = onEnterPressed;
	}

	@Override
	public void keyPressed(KeyEvent event)
	{
		if (event.keyCode == SWT.CR)
		{
			// Saved before the callback runs, so the holder's value is current if the callback
			// reads it.
			panel.value = panel.textField.getText();
			callback.accept(panel.value);
		}
	}
}
