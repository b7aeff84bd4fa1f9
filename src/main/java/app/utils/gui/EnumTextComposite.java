/*
 * Enum editor whose labels come from ProxyProtocol.getText, so the bound enum's constants must
 * implement ProxyProtocol.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.ValueBinding;
import t3.utils.proxy.ProxyProtocol;

public class EnumTextComposite extends EnumFieldComposite {
	public EnumTextComposite(Composite parent, ValueBinding valueBinding, Supplier nullValueConstructor) {
		super(parent, valueBinding, nullValueConstructor);
	}

	  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 // Implementation 															    //
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
 // extendability delegation
	
	protected String textOf(final ProxyProtocol pp) {
		// Subclasses can override this to change the label of a constant.
		return pp.getText();
	}
	@Override
	protected String getLabel(final Enum value) {
		// A constant that does not implement ProxyProtocol makes this cast throw
		// ClassCastException.
		return textOf((ProxyProtocol)value);
	}
}
