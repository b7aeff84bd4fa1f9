package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The word wrap checkbox of the dialog turns wrapping of its editor on or off.
 */
class TourNextListener extends SelectionAdapter
{
    TourNextListener(ValidateDialog dialog)
    {
        tour = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        tour.editor.toggleWordWrap();
    }

    final ValidateDialog tour;
}
