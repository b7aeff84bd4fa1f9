/*
 * Gives its control the fixed accessible name "Next" for screen readers, whatever text the control
 * shows.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class NextAccessibleAdapter extends AccessibleAdapter {

    final DialogHelper helper;

    NextAccessibleAdapter(
            final DialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void getName(final AccessibleEvent event) {
        event.result = "Next";
    }
}
