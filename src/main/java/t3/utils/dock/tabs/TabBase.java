package t3.utils.dock.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppController;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.export.jsonimport.ConnectionMessages;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.state.AppState;
import t3.utils.widgets.SwtUtils;

/**
 * Base class for tabs bound to a saved connection
 */
public abstract class TabBase extends AbstractTab
{
	public TabBase(Composite parent, int style, Connection3 connection)
	{
		super(parent, style, connection);		
	}
	

	/**
	 * Resolves the connection saved with the state later and passes it to the callback
	 * 
	 * @param state
	 * @param callback
	 */
	protected final void withConnectionNamed(AppState state, Consumer callback, String caption)
	{
		// The lookup runs deferred. The callback is skipped when no connection resolves or the
		// callback is null.
		deferRunnable(() -> 
		{		
			Connection3 conn = resolveConnectionId(state, caption);
			if (conn != null && callback != null)
				callback.accept(conn);						
		});	
	}
	
	/**
	 * Retrieve the connection previously saved with the state
	 * 
	 * @param state
	 */
	protected final Connection3 resolveConnectionId(AppState state, String caption)
	{
		// A state without an id means the tab has no connection, and null is returned without a
		// dialog.
		Object connId = state.get("connectionId");
		
		if (connId == null)
		{
			return null;
		}
		else
		{
			// The id is stored as a string. A malformed one throws IllegalArgumentException.
			UUID id = UUID.fromString((String) connId);					
				
			AppController controller = AppWindow.getInstance().getConnectionManager();				
			
			// An id that is already suppressed disables the tab without showing another dialog.
			if (controller.isSuppressed(id))
			{
				this.disable();
				
				return null;
			}
			else
			{
				setConnectionId(id);				
			}
			
			if (ConnectionManager2.getInstance().hasConnection(id))				
			{
				Connection3 tmpConn = AppWindow.getInstance().getConnectionManager().connectById(id, false);					
				
				// A failed open shows an error but does not suppress the id, so a later restore
				// tries again.
				if (tmpConn == null)
				{
					MessageDialogs.showError
						(
							AppWindow.getShell(), 
							ConnectionMessages.openFailedMessage(caption),
							ConnectionMessages.unreachableConnectionMessage(caption)
						);
					
					return null;						
				}
				else
				{
					this.setConnection(tmpConn);
					return tmpConn;
				}					
			}
			else
			{
				// The id is suppressed, so later lookups of it disable their tab without repeating
				// this dialog.
				controller.suppressConnection(id);
				
				disable();

				MessageDialogs.showError
					(
						AppWindow.getShell(), 
						ConnectionMessages.notFoundMessage(caption),
						ConnectionMessages.unsavedConnectionMessage(caption)
					);					
				
				return null;
			}					

		}

	}
	
	// only when a connection is set
	@Override
	protected void addConnectionInfo(AppState atr) 
	{ 
		if (getConnection() != null)
			super.addConnectionInfo(atr); 
	}
	
	
	
	/**
	 * Opens the connection with the given id on the display thread and passes it to the callback
	 * 
	 * @param connId
	 * @param callback
	 */
	protected void resolveAsync(UUID connId, Consumer callback, String caption)
	{	
		// Runs later on the display thread and needs a non-null callback. The callback gets
		// whatever connectById returns, even null. A false check only shows the error, without
		// suppressing the id or disabling the tab.
		SwtUtils.asyncExecOnDisplay
		(
			() ->
			{							
				setConnectionId(connId);				
				
				ConnectionManager2 mgr = ConnectionManager2.getInstance();
				if (!mgr.hasConnection(connId))
				{
					MessageDialogs.showError
						(
							AppWindow.getShell(), 
							ConnectionMessages.notFoundMessage(caption),
							ConnectionMessages.unsavedConnectionMessage(caption)
						);										
				}
				else
				{
					AppController ctlr = AppWindow.getInstance().getConnectionManager();
					Connection3 tmpConn = ctlr.connectById(connId, false);
					setConnection(tmpConn);
					callback.accept(tmpConn);
				}
			}
		);		
	}
	
	
}
