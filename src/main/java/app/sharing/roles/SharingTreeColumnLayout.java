/*
 * Tree column layout that, when Platform2.isMac() is true, takes 17 pixels off the first column by
 * editing the widths array in place before the superclass applies it.
 */
package app.sharing.roles;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.swt.widgets.Scrollable;

import app.utils.Platform2;

public class SharingTreeColumnLayout extends TreeColumnLayout {

    protected SharingTreeColumnLayout() {

    }

    @Override
    protected void setColumnWidths(Scrollable s, int[] widths) {
        if (Platform2.isMac() && widths.length > 0) {
    		widths[0] -= 17; // FIXME remove nasty hack
    	}

        super.setColumnWidths(s, widths);
    }
}
