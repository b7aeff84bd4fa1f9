/*
 * Composite subclass that only passes parent and style through.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.widgets.Composite;

public class StyledComposite extends Composite
{
	public StyledComposite (Composite parent_, int style_)
	{
		super(parent_, style_);
	}
}
