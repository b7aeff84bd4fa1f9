/*
 * When a data tab control gains focus, marks the stages area as the current focus area of that
 * tab's owner.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

// Sets focus area
class DataTabFocusListener extends FocusAdapter {

    /**
     * The data tab whose owner receives the focus area update.
     */
    final DataTab owner;

    DataTabFocusListener(DataTab owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.owner.focusArea = FocusArea.STAGES;
    }
}
