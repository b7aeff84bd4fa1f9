/*
 * Enum field that labels each SSH authentication mode with that mode's user string. getLabel casts
 * every value to AUTH_MODE, so a value of any other enum type throws ClassCastException.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.ValueBinding;
import app.utils.ssh.SshCredentialContainer;

public class AuthModeTextProvider extends EnumFieldComposite
{

	public AuthModeTextProvider(Composite parent, ValueBinding binding, Supplier confirmButtonSupplier)
	{
		super(parent, binding, confirmButtonSupplier); 
	}

	protected String toLabel(SshCredentialContainer.AUTH_MODE mode) 
	{
		return mode.getUserString();
	}

	@Override
	protected String getLabel(Enum value)
	{
		return toLabel((SshCredentialContainer.AUTH_MODE) value);
	}

}
