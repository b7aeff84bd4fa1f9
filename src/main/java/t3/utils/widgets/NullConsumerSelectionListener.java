/*
 * Forwards each widgetSelected event to a raw Consumer as a null argument; default-selection
 * events fall to SelectionAdapter's empty handler.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NullConsumerSelectionListener extends SelectionAdapter {
  final Consumer consumer;
  NullConsumerSelectionListener(Consumer consumer) {
    this.consumer = consumer;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    consumer.accept(null);
  }
}
