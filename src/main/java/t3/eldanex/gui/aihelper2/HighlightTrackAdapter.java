/*
 * Hover highlight for a Text and its container: on mouse enter the Text that raised the event and
 * its parent both get the panel background, and on exit both return to the input background, so
 * the pair always changes together.
 */
package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.aihelper.AiHelperColors;

class HighlightTrackAdapter extends MouseTrackAdapter {
    final AiHelperPanel owner;

    HighlightTrackAdapter(AiHelperPanel owner) {
        this.owner = owner;
    }

    public void mouseEnter(MouseEvent e) {
        Text owner = (Text) e.getSource();
        owner.getParent().setBackground(AiHelperColors.panelBackground);
        owner.setBackground(AiHelperColors.panelBackground);
    }

    public void mouseExit(MouseEvent e) {
        Text owner = (Text) e.getSource();
        owner.getParent().setBackground(AiHelperColors.inputBackground);
        owner.setBackground(AiHelperColors.inputBackground);
    }
}
