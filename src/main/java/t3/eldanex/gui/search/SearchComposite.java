/*
 * Plain SWT Composite subclass that adds nothing to its parent.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.widgets.Composite;

public class SearchComposite extends Composite {
	
	public SearchComposite(Composite parent, int style) {
		super(parent, style);
	}
	
}
