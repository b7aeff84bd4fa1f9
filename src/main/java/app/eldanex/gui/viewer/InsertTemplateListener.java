/*
 * Replaces the metadata dialog's text with the empty-object template, the same text editMetadata
 * starts from when a file has no metadata.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertTemplateListener extends SelectionAdapter
{
    InsertTemplateListener(ValidateDialog dialog)
    {
        tour = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        tour.setText3("{\n    \n}");
    }

    final ValidateDialog tour;
}
