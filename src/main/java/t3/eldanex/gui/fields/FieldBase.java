package t3.eldanex.gui.fields;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the panels that hold a row of input fields and whose background follows the colour
 * theme: WidgetThemer themes the background of every FieldBase.
 */
public abstract class FieldBase extends Composite {

	protected FieldBase(Composite parent, int style) {
		super(parent, style);
	}
}
