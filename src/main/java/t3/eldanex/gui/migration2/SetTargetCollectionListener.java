/*
 * Asks for a collection name and, on OK, sets it as the target collection of every selected import
 * unit, then refreshes the unit table. Cancel leaves the units unchanged.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.NameValidator;
import app.utils.mongoimport.ImportConfig;

class SetTargetCollectionListener
	extends SelectionAdapter
{
	final TableMenuListener prev;

	SetTargetCollectionListener (TableMenuListener prev_)
	{
		this.prev = prev_;
	}

	@Override
	public void widgetSelected (SelectionEvent e)
	{
		InputDialog dialog = new InputDialog(
				prev.tab.getShell(),
				"Target Collection",
				"Target Collection:", null,
				s -> 
				{
					// Each problem NameValidator reports becomes one line of the message; an empty
					// list returns null, which is how an InputDialog validator marks the name as
					// valid.
					List<String> invalid =
							NameValidator.validateCollectionName(s);
					
					return invalid.isEmpty() ? null :
						String.join("\n", invalid);
				});
		
		if (dialog.open() == Window.OK)
		{
			for (ImportConfig nf : prev.tab
							    .ctx
							    .getSelectedUnits())
			{
				nf.setTargetCollection(
						dialog.getValue());
			}
			prev.tab.ctx.unitViewer.refresh();
		}
	}
}
