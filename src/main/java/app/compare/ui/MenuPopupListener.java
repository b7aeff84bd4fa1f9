/*
 * Opens a popup menu just below a label when the mouse is pressed on it, so the label works like a
 * drop-down button.
 */
package app.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

class MenuPopupListener extends MouseAdapter {
    
    final DocumentComparePanel owner;
    final Label label;
    final Composite composite;
    final Menu menu;
    
    MenuPopupListener(DocumentComparePanel owner, Label label, Composite composite, Menu menu){
        this.owner = owner;
        this.label = label;
        this.composite = composite;
        this.menu = menu;
    }
    
    @Override
    public void mouseDown(MouseEvent e) {
        Rectangle bounds = label.getBounds();
        // Bottom-left corner of the label in its parent's coordinates, e.g. bounds x=10, y=5,
        // height=20 give (10, 25); the composite must be that parent for the display conversion to
        // land in the right place.
        Point location = new Point(bounds.x, bounds.y + bounds.height);
        Point point = composite.toDisplay(location);
        menu.setLocation(point.x, point.y);
        menu.setVisible(true);
    }                
}
