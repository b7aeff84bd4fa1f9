/*
 * Supplies, through createWidget, a tree from createTreeWithStyle with the third, fifth, sixth and
 * seventh of its seven flags set.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class VirtualMultiTreeFactory extends WidgetFactory2 {

	public Tree createTree(Composite parent) {

		return createTreeWithStyle(parent, false, false, true, false, true, true, true);
	}
	
	@Override
	public Widget createWidget(Composite parent) {

		return createTree(parent);
	}
}
