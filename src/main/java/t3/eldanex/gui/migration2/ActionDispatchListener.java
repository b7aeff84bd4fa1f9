package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar listener that runs the first action, in key order, that the schema view currently
 * offers.
 */
class ActionDispatchListener
	extends SelectionAdapter
{
	final List keys;
	final MigrationTab owner;
	
	ActionDispatchListener (MigrationTab tab_, List keys_)
	{
		this.owner = tab_;
		this.keys = keys_;
	}
	
	/**
	 * Sent when selection occurs in the
	 * receiver.
	 * <p>
	 * For example, selection occurs in a List when the
	 * user selects an item or items with the keyboard
	 * or mouse.	 On some platforms, the event occurs
	 * when a mouse button or key equivalent is pushed
	 * down, and on other platforms, the event occurs
	 * when mouse button or key equivalent is released.
	 * </p>
	 * <p>
	 * The item field of the event is <code>null</code>
	 * or a reference to the widget's item that was selected.
	 * </p>
	 * <p>
	 * <b>Note:</b> Some platforms send selection events
	 * when arrow keys are typed in controls like Lists
	 * and Trees. On other platforms, selection events
	 * are sent only when the user selects using the
	 * mouse. If you want your code to be consistent
	 * across all platforms, and do something when the
	 * selection changes, do not expect to get a org.eclipse.swt.events.SelectionEvent
	 * when the arrow keys are used to change the selection
	 * in a List, Table or Tree.
	 * </p>
	 *
	 * @param e an event containing information about the selection
	 *
	 * @see SelectionEvent
	 */
	@Override
	public void widgetSelected (SelectionEvent e)
	{
		Map map =
				owner
				  .schemaView
					.buildActionMap();
		
		// The list order sets the priority: only the first group found in the action map runs, and
		// if none is found nothing happens.
		for (@SuppressWarnings("unchecked")
			 MappingAction group : (List<MappingAction>) keys)
		{
			if (map.containsKey(group))
			{
				((Runnable) map.get(group)).run();
				break;
			}
		}
	}
}
