/*
 * Composite subclass that only passes parent and style to Composite.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.widgets.Composite;

public class PlainComposite extends Composite {

  public PlainComposite(Composite parent, int style) {
    super(parent, style);
  }
}
