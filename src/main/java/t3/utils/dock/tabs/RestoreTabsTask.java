/*
 * Timer task that, on each run, updates a dock host's restore label and progress bar on the
 * display thread, showing how many tabs already have content.
 */
package t3.utils.dock.tabs;

import java.util.Arrays;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.state.StatefulObject;
import t3.utils.widgets.SwtUtils;

class RestoreTabsTask extends TimerTask
{	
	private int restoredCount = 0;
	final Composite composite;
	final ExecutionContext dockManager;
	
	RestoreTabsTask(ExecutionContext context, Composite comp)
	{
		super();
		this.dockManager = context;
		this.composite = comp;	
	}
	
	@Override
	public void run()
	{
		Display disp = SwtUtils.getDisplay();
		final Composite comp = this.composite;
		disp.syncExec( () ->									
		{	
			// Stops once the progress bar is disposed.
			if (dockManager.restoreProgress.isDisposed())
				return;				
			
			int percent = 0;
			if (dockManager instanceof StatefulObject)
			{					
				// The total is kept as a high-water mark so the denominator never shrinks between
				// runs; e.g. 3 loaded of 8 gives round(37.5) = 38 percent.
				restoredCount = Math.max(restoredCount, dockManager.countItems()); 
				int count = (int) Arrays
					.stream(dockManager.getAllItems())
					.filter(it -> it.getContent() != null)
					.count();
				
				dockManager.restoreLabel.setText("Restoring tabs (" + count + " / " + restoredCount + ")"); 			
				if (restoredCount > 0)
					percent = (int) Math.round ( (100 * count) / (double) restoredCount );

				dockManager.restoreProgress.setSelection(percent);
				
				comp.layout(true,  true);
			}

		});		
	}
}
