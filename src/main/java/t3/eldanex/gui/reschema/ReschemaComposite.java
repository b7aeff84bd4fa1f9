/*
 * SWT composite that only keeps a reference to the reschema pane it belongs to and adds no
 * widgets.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.widgets.Composite;

public class ReschemaComposite extends Composite {

    final ReschemaPane tab;

    public ReschemaComposite(ReschemaPane pane, Composite parent, int style) {
        super(parent, style);
        this.tab = pane;
    }
}
