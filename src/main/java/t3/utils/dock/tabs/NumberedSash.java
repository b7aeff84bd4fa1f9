/*
 * Sash form that takes a sequence number from a counter shared by every instance and shows that
 * number with its orientation in toString.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.ResizableSashForm;

class NumberedSash extends ResizableSashForm {

    private static int sashCount = 0;
    private int sashNumber;


    public NumberedSash(Composite composite, int i) {
        super(composite, i);
        // The counter starts at 0 and is never reset, so instances are numbered 0, 1, 2 in
        // construction order.
        sashNumber = sashCount++;
    }

    @Override
    public String toString() {
        return ((getOrientation() & SWT.VERTICAL) > 0 ? "Horizontal" : "Vertical") + " Sash #" + sashNumber;
    }
}
