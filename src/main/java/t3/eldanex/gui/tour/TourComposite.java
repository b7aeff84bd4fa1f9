/*
 * A Composite subclass that adds no behaviour and can be built only inside this package.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.widgets.Composite;

public class TourComposite extends Composite {
  TourComposite(Composite parent, int style) {
    super(parent, style);
  }
}
