/*
 * On mouse release, selects the first tab when the dialog's parent is a CTabFolder; with any other
 * parent it does nothing.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

class TabFolderResetListener extends MouseAdapter {
    final UnitEditorDialog control;
    
    TabFolderResetListener(UnitEditorDialog control) {
        super();
        this.control = control;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        Composite parent = control.getParent();
        if (parent instanceof CTabFolder) ((CTabFolder)parent).setSelection(0);        
    }
}
