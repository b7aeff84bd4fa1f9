/*
 * Passes each key press to the owner's handleKeyPress along with the owner's sourceView, read
 * fresh at every press.
 */
package app.compare.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressListener extends KeyAdapter {
    final SyncViewContainer owner;
    
    KeyPressListener(SyncViewContainer owner){
        this.owner = owner;
    }
    
    @Override
    public void keyPressed(KeyEvent e) {
        owner.handleKeyPress(e, owner.sourceView);
    }        
}
