/*
 * Column label provider that shows each row's target path text. Elements must implement
 * DisplayItem, and the foreground colour is left to the superclass.
 */
package t3.eldanex.gui.scriptjob.ui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.scriptjob.model.DisplayItem;

public class TargetPathLabelProvider extends ColumnLabelProvider {

	public TargetPathLabelProvider() {
		super();
	}

	@Override
	public String getText(Object element) {
		return ((DisplayItem) element).getPathText();
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}

}
