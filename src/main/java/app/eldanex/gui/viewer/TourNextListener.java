package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the dialog's steps forward by one.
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
        tour.steps.next();
    }

    final ValidateDialog tour;
}
