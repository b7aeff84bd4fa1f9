/*
 * A Composite that only forwards its parent and style to Composite.
 */
package app.task.ui;

import org.eclipse.swt.widgets.Composite;

public class ThemeableText extends Composite{

	public ThemeableText(Composite parent, int style) {
		super(parent, style);
	}

}
