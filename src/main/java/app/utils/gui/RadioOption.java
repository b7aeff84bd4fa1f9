package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * One radio button plus a target object and a lazily computed description. Only one button may be
 * created per option.
 */
public class RadioOption
{
	protected final Object target;
	protected final String buttonText;
	protected final Supplier textSupplier;

	private Button button = null;
	private boolean enabled = true;

	/**
	 * Creates a radio option.
	 * 
	 * @param target add data of any type.
	 * @param buttonText set its button text.
	 * @param description description text is lazily-evaluated via the supplied function.
	 * @param enabled set if the button is enabled or not
	 */
	public RadioOption(Object target, String buttonText, Supplier description, boolean enabled)
	{
		this.target = target;
		this.buttonText = buttonText;
		this.textSupplier = description;
		this.enabled = enabled;
	}

	/**
	 * @param target add data of any type.
	 * @param buttonText set its button text.
	 * @param textSupplier description text is lazily-evaluated via the supplied function.
	 */
	public RadioOption(Object target, String buttonText, Supplier textSupplier)
	{
		this(target, buttonText, textSupplier, true);
	}

	public RadioOption(Object target, String buttonText, String description)
	{
		// The description string is captured as a supplier and never changes; a null description
		// throws here.
		this(target, buttonText, description::toString, true);
	}

	public RadioOption(Object target, String buttonText, String description, boolean enabled)
	{
		this(target, buttonText, description::toString, enabled);
	}

	/**
	 * Radio buttons create method. Any radio option is supposed to manage one instance only.
	 * 
	 * @param selectionConsumer event handler for the radio button selection.
	 */
	public Button createButton(Composite parent, Consumer selectionConsumer)
	{
		// A second call throws, even if the first button has since been disposed.
		if (button != null)
		{
			throw new SWTException(getClass() + " radio button has already been created");
		}
		button = new Button(parent, SWT.RADIO);
		button.setText(buttonText);
		button.addSelectionListener(new SelectionEventForwarder(this, selectionConsumer));
		// The enabled state is applied only at creation; later changes must be made on the button
		// itself.
		button.setEnabled(enabled);

		return button;
	}

	public Button getButton()
	{
		return button;
	}

	public Object getTarget()
	{
		return target;
	}

	public String getButtonText()
	{
		return buttonText;
	}

	public String getDescription()
	{
		// The supplier is called on every request, so its value may change between calls.
		return (String) textSupplier.get();
	}
}
