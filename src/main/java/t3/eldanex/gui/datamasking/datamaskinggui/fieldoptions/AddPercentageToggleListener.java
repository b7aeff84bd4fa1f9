/*
 * Switches an add-percentage editor between two stacked panes when its fixed-percentage checkbox
 * changes: a checked box brings first to the top, an unchecked one brings second, and the choice
 * is then copied into the editor's useFixedPercentage flag.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class AddPercentageToggleListener extends SelectionAdapter {
    final StackLayout stackLayout;
    final Composite first;
    final Composite second;
    final Composite parent;
	final AddPercentageEditor t;

    AddPercentageToggleListener(AddPercentageEditor t, StackLayout stackLayout, Composite first, Composite second, Composite parent) {
    	this.t = t;
        this.stackLayout = stackLayout;
        this.first = first;
        this.second = second;
        this.parent = parent;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean useFixedPercentage = t.fixedCheckBox.getSelection();
        stackLayout.topControl = useFixedPercentage ? first : second;
        stackLayout.topControl.setVisible(true);
        // StackLayout only repositions its children during layout, so without this call the new
        // top pane would not appear.
        parent.layout();

        t.useFixedPercentage = useFixedPercentage;
    }
}
