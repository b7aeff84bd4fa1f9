package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/***
 *  Displays the connection manager window associated with the
 *  application window.
 */

class ToggleWindowListener extends SelectionAdapter
{
    final ShellMenu app;

    /***
     *  ToggleWindowListener constructor.
     *
     *  @param app  the shell menu holding the application window
     */

    ToggleWindowListener(ShellMenu app)
    {
        this.app = app;
    }

    /***
     *  Event handler called when the control is selected.
     *
     *  @param e  the selection-adapter event object containing information about the event
     */

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Makes the connection manager visible every time, even if it is already showing.
        app.appWindow.getConnectionManager().connectPrompted();
    }
}
