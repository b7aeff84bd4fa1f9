/*
 * An enum picker bound to a value: createControl builds an EnumCombo for the binding's enum type,
 * and subclasses supply each constant's label. activate loads the bound value into the combo, and
 * saveValue writes the selection back. post hooks a runnable onto combo changes, so createControl
 * must have run before any of these.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.ValueBinding;
import t3.utils.widgets.LayoutDataBuilder;

public abstract class EnumFieldComposite extends FieldEditor implements UiPoster {

	public EnumFieldComposite(Composite parent, ValueBinding valueBinding, Supplier supplier) {
		super(parent, valueBinding, supplier);
	}

	  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 // Implementation 						    //
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected EnumCombo	combo;

	@Override
	protected void				createControl(final Composite	parent) {
		// The label function is this::getLabel, so subclasses decide the text of each constant,
		// and getNullValue gives the value used for no selection.
		combo = EnumCombo.forEnum(parent, binding.getValueType(), getNullValue(), (Function<Enum, String>) this::getLabel);
		combo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
	}
	
	/**
	 * null by default; subclasses can return a constant to use as the empty choice.
	 */
	protected Enum				getNullValue() {
		return null;
	}

	// extension point
	
	protected abstract String	getLabel(Enum e);
	
	// control indirection
	
	@Override
	public void					activate() {
		// Loads the current bound value into the combo.
		combo.select((Enum)get());
	}
	@Override
	public void					saveValue() {
		// Commits the combo's current selection back through setValue.
		setValue((Enum)combo.getSelectedValue());
	}
	public void					addChangeListener(final Consumer listener) {
		combo.addChangeListener(listener);
	}
	public Enum					getSelected() {
		return (Enum)combo.getSelectedValue();
	}

	// UI 
	
	@Override
	public void					post(Runnable runnable) {
		// The runnable is not run now; it runs on every later change of the combo's selection.
		combo.addChangeListener((Consumer<Enum>) e -> runnable.run());
	}
}
