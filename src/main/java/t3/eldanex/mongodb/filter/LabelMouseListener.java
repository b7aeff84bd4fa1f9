/*
 * On mouse release over a label, opens a popup near that label showing its tooltip text, sized 200
 * by 200 and parented to the field editor's shell, then shows and focuses it.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.FormLayouts;

class LabelMouseListener extends MouseAdapter
{
    final ProjectionFieldEditor fieldEditor;
    final Label label;

    LabelMouseListener(ProjectionFieldEditor fieldEditor, Label label)
    {
        this.fieldEditor = fieldEditor;
        this.label = label;
    }

    @Override
    public void mouseUp(MouseEvent event)
    {
        // The tooltip is read at release time, so a tooltip changed since the last click appears
        // in the next popup.
        String text = label.getToolTipText();
        Shell popup = FormLayouts.createPopupNearControl(fieldEditor.getShell(), text, 200, 200, label);
        popup.setVisible(true);
        popup.setFocus();
    }
}
