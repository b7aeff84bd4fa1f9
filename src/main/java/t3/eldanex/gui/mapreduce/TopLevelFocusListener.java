/*
 * When the top-level tab control gains focus, records the top-level tab as the current focus area
 * of its map-reduce tab.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

// Sets focus area
class TopLevelFocusListener extends FocusAdapter {

    final MapReduceTab owner;

    TopLevelFocusListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.focusArea = FocusArea.TOP_LEVEL_TAB;
    }
}
