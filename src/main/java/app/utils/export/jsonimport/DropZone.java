package app.utils.export.jsonimport;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.HighlightDropListener;
import app.utils.connman.Connection3;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Wraps a ConnectionPicker and lets a tree node dropped on its controls choose the picker's
 * connection.
 */
public class DropZone
{
	private final Shell shell;
	private final ConnectionPicker handler;

	public static DropZone createSource(Composite parent)
	{
		return new DropZone(parent, ImportTabHost.SOURCE, false);
	}

	/**
	 * Creates a new drop target that will be assigned to the source connection object.
	 * @param parent Parent component.
	 * @param label If true, the controls are placed directly in the parent; otherwise a new two-column composite is created.
	 * @return New DropZone instance.
	 */
	public static DropZone createSource(Composite parent, boolean label)
	{
		return new DropZone(parent, ImportTabHost.SOURCE, label);
	}

	/**
	 * Creates a new drop target that will be assigned to the target connection object.
	 * @param parent Parent component.
	 * @return New DropZone instance.
	 */
	public static DropZone createTarget(Composite parent)
	{
		return new DropZone(parent, ImportTabHost.TARGET, false);
	}

	/**
	 * Creates a new drop target that will be assigned to the target connection object.
	 * @param parent Parent component.
	 * @param label If true, the controls are placed directly in the parent; otherwise a new two-column composite is created.
	 * @return New DropZone instance.
	 */
	public static DropZone createTarget(Composite parent, boolean label)
	{
		return new DropZone(parent, ImportTabHost.TARGET, label);
	}

	/**
	 * Creates a new drop target that will be assigned to the given name object.
	 * @param parent Parent component.
	 * @param name Name of the ConnectionPicker object.
	 * @param label If true, the controls are placed directly in the parent; otherwise a new two-column composite is created.
	 * @return New DropZone instance.
	 */
	public static DropZone createNamed(Composite parent, String name, boolean label)
	{
		return new DropZone(parent, name, label);
	}

	/**
	 * Picker is keyed by a host slot, either SOURCE or TARGET.
	 */
	private DropZone(Composite parent, ImportTabHost id, boolean label)
	{
		// The parent's shell is kept for the picker's connect calls, including those made from
		// drops.
		shell = parent.getShell();
		handler = new ConnectionPicker(id);
		setupDropTarget(parent, label);
	}
	
	/**
	 * Picker is keyed by a free-form name instead of a host slot.
	 */
	private DropZone(Composite parent, String name, boolean label)
	{
		shell = parent.getShell();
		handler = new ConnectionPicker(name);
		setupDropTarget(parent, label);
	}
	
	/**
	 * Passes the connection with the given UUID to the connection picker.
	 * @param uuid UUID value of the connection.
	 */
	public void addItem(UUID uuid)
	{
		handler.connectAsync(uuid, shell);
	}
	
	public void removeItem(UUID uuid)
	{
		handler.connectSync(uuid, shell);
	}
	
	private void setupDropTarget(Composite parent, boolean label)
	{
		final Composite ctrl;
		// Without label mode, the picker gets its own two-column composite that grows horizontally
		// but not vertically.
		if(!label)
		{
			ctrl = new Composite(parent, SWT.NONE);
			ctrl.setLayout(GridLayoutBuilder.swtDefaults().spacing(5, 5).columns(2).marginSize(5, 5).build());
			ctrl.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		}
		else ctrl = parent;
		
		// Picker controls go into ctrl first, and the drop target then covers the same composite.
		handler.createControl(ctrl);

		DropTarget target = new DropTarget(ctrl, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		// Only text transfers are accepted.
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		// The raw List cast lets the listener pass dropped nodes untyped.
		target.addDropListener(new HighlightDropListener(ctrl, (Consumer<List>) nodes ->
		{
			// An empty drop is ignored, and of several nodes only the first is used.
			if(!nodes.isEmpty())
			{
				// A first element that is not a TreeNode throws ClassCastException.
				TreeNode item = (TreeNode)nodes.get(0);
				handler.connectAsync(item.getConnection().getInfo().getUuid(), shell);
			}
		}));
	}
	
	public Connection3 getRoot()
	{
		return handler.getConnection();
	}

	public void setRoot(Connection3 connection)
	{
		handler.setConnection(connection);
	}

	public void addListener(Consumer<Connection3> listener)
	{
		handler.addListener(listener);
	}
}
