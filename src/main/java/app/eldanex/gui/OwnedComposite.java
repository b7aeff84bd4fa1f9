/*
 * A plain SWT composite that also keeps a reference to a drag-and-drop panel given at
 * construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite {
    final DragAndDropComposite panel;

    public OwnedComposite(DragAndDropComposite panel,Composite parent,int style) {
        super(parent,style);

        this.panel = panel;
    }
}
