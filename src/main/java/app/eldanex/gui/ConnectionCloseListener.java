/*
 * Dispose listener that closes a connection when the widget it is registered on is disposed, so
 * the connection lives only as long as that widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection3;
import t3.utils.connman.server.ServerAddress2;

class ConnectionCloseListener implements DisposeListener
{
	final AppWindow window;
	
	final Connection3 connection;
	
	final ServerAddress2 connectionSpec;

	ConnectionCloseListener(final AppWindow window, final Connection3 connection,
			ServerAddress2 connectionSpec)
	{
		this.window = window;
		this.connection = connection;
		this.connectionSpec = connectionSpec;
	}

	@Override
	public void widgetDisposed(final DisposeEvent e)
	{
		// The connection is closed only when both the connection and its server address were
		// supplied; if either is null, disposal leaves it alone.
		if (connection != null)
		{
			if (connectionSpec != null)
				connection.close();
		}
	}
};
