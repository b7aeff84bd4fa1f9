/*
 * Focus handler that, whenever the watched control gains focus, tells its
 * CollationOptionsComposite to fire its overall focus notification.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener 
  extends FocusAdapter 
{
  FocusGainedListener(CollationOptionsComposite optionsComposite)
  {
    composite = optionsComposite;
  }
  
  @Override
  public void focusGained(FocusEvent e)
  {
    composite.fireOverallFocus();
  }

  final CollationOptionsComposite composite;
}
