/*
 * Asks the owning date interval pane's change dispatcher for an example refresh each time the
 * attached control is selected. The event itself is ignored, and the dispatch carries a null
 * payload.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class DateIntervalExampleListener extends SelectionAdapter {
  final DateIntervalPane owner;

  DateIntervalExampleListener(DateIntervalPane owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    this.owner.controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
  }
}
