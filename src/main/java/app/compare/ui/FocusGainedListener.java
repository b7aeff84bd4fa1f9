/*
 * Forwards every focus-gained event to the owning DocumentComparePanel's handleFocusGained,
 * ignoring the event's details.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener extends FocusAdapter {
    final DocumentComparePanel owner;
    
    FocusGainedListener(DocumentComparePanel panel){
        owner = panel;
    }
    
    @Override
    public void focusGained(FocusEvent e) {
        owner.handleFocusGained();
    }        
}
