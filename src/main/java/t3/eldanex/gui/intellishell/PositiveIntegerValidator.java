/*
 * Input validator that accepts only strings that parse as an int above zero and returns an error
 * message for anything else.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.jface.dialogs.IInputValidator;

class PositiveIntegerValidator
	implements IInputValidator
{
	final OutputLimitListener owner;

	PositiveIntegerValidator(OutputLimitListener owner_)
	{
		owner = owner_;
	}

	@Override
	public String isValid(String string_)
	{
		try
		{
			final int val = Integer.parseInt(string_);

			if (val <= 0)
				return "Value should be greater than 0.";
		}
		catch (final NumberFormatException e)
		{
			return "Value should be a positive integer.";
		}

		// Null tells JFace the input is valid; for example "5" passes, "0" gets the first message
		// and "abc" or null the second.
		return null;
	}
}
