/*
 * Hosts dock tab folders inside a separate detached shell and saves its layout and shell state as
 * AppState entries of one fixed type. A new instance is built from a shell and menu callback,
 * while restoreShells rebuilds one shell per saved entry through StatefulObject.instantiate and
 * the restore constructor, after which onRestored opens and activates it. Both paths add the same
 * shell listeners, so moves, resizes and added folders save the session and removing the last tab
 * disposes the shell.
 */
package t3.utils.dock.tabs;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.TabCloseUtils;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.widgets.SwtUtils;

public final class MoveDownListener extends ExecutionContext implements StatefulObject
{	
	private static final String STATE_TYPE = "UndockedDTabFolderComposite";
	

	@Override
	public AppState captureState() 
	{ 
		// The saved state is a MoveToParentListener carrying layout and shell state, which the
		// restore constructor reads back in that order.
		return createMoveToParent();
	}


	public MoveDownListener(Shell shell, Consumer createMenuCallback)
	{
		super(shell, createMenuCallback);
		try
		{				
			// forces the root folder to be created
			getRootFolder();			
				
			addTabListeners();
			addShellListeners();

			activate();
		}
		catch(Exception ex)
		{
			Logger.error(ex);
			// On failure the half-built panel is disposed before the exception is passed on, so no
			// empty dock is left in the shell.
			getPanelComposite().dispose();			
			throw ex;
		}		
	}
	
	public static void restoreShells(ViewManager viewManager, Consumer createMenuCallback)
	{
		List<AppState> states = StateManager.getInstance().getStatesByType (STATE_TYPE);
		
		for (AppState state: states)
		{
			Shell shell = viewManager.createDetachShell((Rectangle)null);
			KeyValues params = new KeyValues
				(
					"shell", shell,
					"createMenuCallback", createMenuCallback
				);
			
			MoveDownListener holder = (MoveDownListener) StatefulObject.instantiate(MoveDownListener.class, state, params);
			// A null result means the entry could not be instantiated, so the fresh empty shell is
			// disposed rather than left open.
			if (holder == null)
				shell.dispose();
		}
				
	}
	
	@Override
	public void onRestored()
	{
		finishRestore();
	}

	// used when restoring from a saved state
	MoveDownListener(MoveToParentListener drf, KeyValues params)
	{
		super
		( 
			(Shell) params.get("shell"),
			(Consumer) params.get("createMenuCallback")
		);
		
		this.applyLayout(drf);
		this.restoreState(drf);
		
		addTabListeners();
		addShellListeners();
	}


	@Override
	protected void finishRestore()
	{
		Shell shell = getShell();
		shell.open();
		SwtUtils.activateShell(shell);
		super.finishRestore();		
		
		AppWindow.getInstance().attachContext(getActiveFolder().getDockManager());		
	}
		
	
	private void addTabListeners()
	{
	    createShell().addListener(SWT.Close, event -> 
		{			
			if (event.item instanceof CTabItem)
			{
				// A closing tab item is vetoed unless canCloseTab allows it, and an allowed close
				// then calls disposeAllTabs.
				event.doit = TabCloseUtils.canCloseTab((CTabItem) event.item); 
				if (event.doit) 
					disposeAllTabs();
			}					    	
	    });
		
		createShell().addDisposeListener(event ->
		{
			// Saved state is discarded only while AppWindow reports running, so a shell still open
			// at shutdown keeps its entry for restoreShells.
			if (AppWindow.getInstance().isRunning())
				discardState();
		});											
							
	}

	@Override
	public void addFolder(TabContainer folder)
	{
		super.addFolder(folder);
		saveSession();
	}

	@Override
	protected Shell createShell()
	{
		return getRootComposite().getParent().getShell();		
	}

	@Override
	public void updateControls(boolean tabSelected, boolean allClosed)
	{
	}

	@Override
	public void onStructureChanged()
	{
	}
	
	@Override
	public boolean canClose()
	{
		return false;
	}

	@Override
	protected void removeTab(TabItem2 tab)
	{	
		// The shell survives while any tab remains: it is disposed when no folders are left or the
		// only folder is empty, e.g. one folder with 0 items closes it, but two empty folders do
		// not.
		super.removeTab(tab);
		
		// dispose the shell
		if (!this.getFolders().isEmpty() 
		&& !(this.getFolders().size() == 1 && this.getFolders().get(0).getItemCount() == 0))
			return;
		
		if (this.getShell() != null)			
		{
			this.unregisterHost(this.getShell());
			this.getShell().dispose();
		}
	}

	
	private void addShellListeners()
	{
		Shell shell = createShell();
		
		shell.addListener(SWT.Resize, event -> { saveSession(); });
		
		shell.addListener(SWT.Move, event -> { saveSession(); });			
	}

	@Override
	public boolean isDetached()
	{
		return true;
	}

	public final MoveToParentListener createMoveToParent()
	{
		MoveToParentListener drf = new MoveToParentListener(this);			
		// The layout is stored before the shell state, into the same object.
		this.storeLayout(drf);
		this.storeState(drf);
		return drf;
	}
	
	

}
