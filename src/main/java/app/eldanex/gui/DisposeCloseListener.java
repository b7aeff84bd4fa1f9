package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection3;
import t3.utils.connman.server.ServerAddress2;

/***
 *  A dispose event handler called when an AppWindow disposes its
 *  content.  The handler closes the associated connection.
 */

class DisposeCloseListener implements DisposeListener
{
    final AppWindow owner;    // the owning object
    final Connection3 connection;     // the connection to close
    final ServerAddress2 session;          // must be present for the connection to be closed

    /***
     *  DisposeCloseListener constructor.
     *
     *  @param owner  the owning AppWindow object
     *  @param connection  the connection whose AppWindow is being closed
     *  @param session  the server address; the connection is only closed if it is not null
     */

    DisposeCloseListener(AppWindow owner, Connection3 connection, ServerAddress2 session)
    {
        this.owner      = owner;
        this.connection = connection;
        this.session    = session;
    }

    /***
     *  Event handler called when a displayed AppWindow closes.
     *
     *  @param e  the {@link DisposeEvent} object containing the event state
     */

    @Override
    public void widgetDisposed(DisposeEvent e)
    {
        // The connection is closed only when a server address was supplied; without one, disposing
        // the window leaves the connection open.
        if (connection != null && session != null)
            connection.close();
    }
}
