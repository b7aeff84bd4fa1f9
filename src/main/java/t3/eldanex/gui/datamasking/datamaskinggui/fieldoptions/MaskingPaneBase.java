/*
 * Abstract pass-through that hands the composite, dispatcher and addMinimumElements flag unchanged
 * to AbstractMaskingPane's three-argument constructor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.widgets.Composite;

abstract class MaskingPaneBase extends AbstractMaskingPane {
  public MaskingPaneBase(Composite composite, ChangeDispatcher controller, boolean addMinimumElements) {
    super(composite, controller, addMinimumElements);
  }
}
