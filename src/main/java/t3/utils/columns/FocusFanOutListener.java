/*
 * SWT focus listener that broadcasts each gained or lost event, unchanged and unfiltered, to all
 * viewer handlers on the host's listener list, in that list's iteration order.
 */
package t3.utils.columns;

import java.util.function.Consumer;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class FocusFanOutListener implements FocusListener {
    final TableColumnsHost owner;

    FocusFanOutListener(TableColumnsHost owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent fe) {
        owner.listeners.forEach((Consumer<ViewerEventHandler>) ev -> ev.focusGained(fe));
    }

    @Override
    public void focusLost(FocusEvent fe) {
        owner.listeners.forEach((Consumer<ViewerEventHandler>) ev -> ev.focusLost(fe));
    }
}
