/*
 * Supplies a Tree through the WidgetFactory2 hook, always with one fixed set of seven boolean
 * flags passed to createTreeWithStyle.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class VirtualTreeFactory extends WidgetFactory2 {
  
  public Tree createTree(Composite parent) {
    return createTreeWithStyle(parent, false,false,false,false,true,true,true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTree(parent);
  }
}
