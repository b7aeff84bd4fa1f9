package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget that does not care about resizing and does not try to make its children fit in its client area automatically.<br>
 * <strong>Important</strong>: For the children within this widget to be correctly placed, a layout must be specified for this widget.
 */
public class SimpleComposite extends Composite {

  /**
   * Style bits go straight to Composite; no layout is set here.
   */
  public SimpleComposite(Composite parent, int style) {
    super(parent, style);
  }

}
