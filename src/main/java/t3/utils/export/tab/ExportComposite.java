/*
 * SWT composite subclass that only passes parent and style to Composite.
 */
package t3.utils.export.tab;

import org.eclipse.swt.widgets.Composite;

public class ExportComposite extends Composite {

	public ExportComposite(Composite parent, int style) {
		super(parent, style);
	}
}
