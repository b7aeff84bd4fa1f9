/*
 * An abstract AbstractMaskingPane subclass that adds nothing; its constructor passes the
 * composite, dispatcher and extending flag straight to the superclass.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.widgets.Composite;

abstract class AbstractMaskingEditor extends AbstractMaskingPane {
  public AbstractMaskingEditor(Composite composite, ChangeDispatcher controller, boolean extending) {
    super(composite, controller, extending);
  }
}
