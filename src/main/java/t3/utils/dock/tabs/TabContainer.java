/*
 * Tab folder for a dock host that hands out every item as TabItem2 and paints an insertion marker
 * while tabs are dragged over it. updateDropIndicator turns a pointer location into an insert
 * index and marker point, clearDropIndicator removes the marker, and a paint listener draws it
 * from the shared dropPoint and dropHeight fields. Each instance registers with its host's event
 * hub and takes a sequential id used by toString.
 */
package t3.utils.dock.tabs;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.utils.RefreshableContainer;
import app.utils.TabCloseUtils;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

public final class TabContainer extends TabFolder2 implements RefreshableContainer
{

	private final int id;	
	private static int instanceCount = 0;
	
	private final ExecutionContext dockManager;
	
	private boolean dropping = false;
	private int dropHeight;
	private Point dropPoint  = null;

	TabContainer(ExecutionContext context, Composite parent)
	{
		super(parent, false);
				
		id = instanceCount++;				
		dockManager = context;						
		this.addPaintListener(this::paintDropIndicator);  

		context.getEventHub().register(this);		
	}	

	/**
	 * Paints the drop indicator at the current drop point
	 * @param evt
	 */
	private void paintDropIndicator(PaintEvent evt)
	{
		if (dropPoint != null)
		{
			GC gc = evt.gc;
			gc.setBackground(Theme.resolveColorFrom("tab-drag-indicator", ColorUtil.rgb(235, 87, 87)));
			// The marker is a scaled 1-pixel vertical line with a dot of diameter r at each end;
			// with r = 5 and dropHeight 24 the dots start at y-5 and y-24 and the line spans y-22
			// to y-3.
			int r = SwtUtils.scaleX(5);			
			gc.fillArc(dropPoint.x - r/2, dropPoint.y - r, r,r, 0, 360);
			gc.fillArc(dropPoint.x - r/2, dropPoint.y - dropHeight, r,r, 0, 360);
			gc.fillRectangle(dropPoint.x, dropPoint.y - dropHeight + r/2, SwtUtils.scaleX(1), dropHeight - r);
		}		
	}
	
	@Override
	public void addPaintListener(PaintListener listener) 
	{
		// keeps the drop indicator painted last
		this.removePaintListener(this::paintDropIndicator);
		super.addPaintListener(listener);
		super.addPaintListener(this::paintDropIndicator);   		
	}

	public Point getScreenLocation()
	{
		return getParent().toDisplay(getLocation());
		
	}
	/**
	 * Returns the index where a dropped tab would be inserted, or -1 for a null location, which
	 * also clears the marker.
	 */
	int updateDropIndicator(Point location)
	{			
		Point targetPoint = null;
		int index = -1;
		
		if (location != null)
		{
			if (getItemCount() == 0)
			{
				// An empty folder accepts drops at index 0 without a marker.
				index = 0;
				targetPoint = null;
			}
			else
			{
				CTabItem targetItem = this.getTabAt(location);
				if (targetItem == null)
					targetItem = this.getTabAt(this.getItemCount() - 1);
				
				index = indexOf(targetItem);
				Rectangle bounds = targetItem.getBounds();
				
				// the left half of a tab drops before it, the right half after it
				int x = bounds.width / 2;
				// For a tab at x 100 and width 80, a point at x 130 inserts before it, while one
				// at x 150 inserts after it and raises the index by one.
				Rectangle r1 = new Rectangle(bounds.x, bounds.y, x, bounds.height);
				
				if (r1.contains(location)) 
				{
					targetPoint = new Point(bounds.x, bounds.y + bounds.height);
				}
				else 
				{
					targetPoint = new Point(bounds.x + bounds.width,
							bounds.y + bounds.height);
					index++;
				}
							
				dropHeight = bounds.height;
			}
		}
		
		// The identity test covers both being null and the equals test covers equal points, so the
		// folder redraws only on a real change.
		if (!(dropPoint == targetPoint) && !(dropPoint != null && dropPoint.equals(targetPoint)))
		{
			dropPoint = targetPoint;
			this.redraw();
		}

		return index;
	}


	void clearDropIndicator()
	{
		dropPoint = null;
		this.redraw();			
	}

	@Override
	public String toString()
	{
		return "DTF." + id;
		
	}

	public TabItem2 getSelectedTab()
	{
		return (TabItem2) super.getSelection();
	}

	/**
	 * Each item is cast to TabItem2, so a foreign CTabItem raises ClassCastException;
	 * super.getItems is used because getItems here calls back into this method.
	 */
	public TabItem2[] getTabs()
	{		  
		CTabItem[] items = super.getItems();
		return Arrays
			.asList(items)
			.stream()
			.map(item -> (TabItem2) item)
			.collect(Collectors.toList())
			.toArray(new TabItem2[items.length]);
			
	}

	public TabItem2 getTabAt(Point location)
	{
		return (TabItem2) super.getItem(location);
	}

	public TabItem2 getTabAt(int index)
	{
		return (TabItem2) super.getItem(index);
	}

	@Override
	public void refresh()
	{
		// Must run on the display thread, because Display.getCurrent() is null elsewhere. Walks up
		// from the focused control, and the first BaseComposite owning a tab becomes active.
		Control c1 = Display.getCurrent().getFocusControl();
		while (c1 != null && !c1.isDisposed())
		{
			TabItem2 item = c1 instanceof BaseComposite ? dockManager.findItemFor((BaseComposite)c1) : null;
			if (item != null)
			{
				dockManager.setActiveItem(item);
				return;
			}
			
			c1 = c1.getParent();
		}
		
		// When no focused ancestor maps to a tab, the first tab becomes active; an empty folder
		// changes nothing.
		TabItem2[] items = this.getTabs();
		if (items.length > 0)
		{
			dockManager.setActiveItem(items[0]);
		}
	}

	public ExecutionContext getDockManager()
	{			
		return dockManager;
	}

	/**
	 * An empty folder counts as saved, and the loop stops at the first tab that refuses to close.
	 */
	public boolean allTabsSaved()
	{
		TabItem2[] items = getTabs();
		
		for (TabItem2 item: items)
		{					
			boolean closeable = TabCloseUtils.canCloseTab(item);
			if (!closeable)
				return false;
		}
		
		return true;
	}

	public TabItem2 getTabFor(BaseComposite comp)
	{
		TabItem2[] items = this.getTabs();
		for (TabItem2 item: items)
		{
			if (item.getContent() == comp)
				return item;
		}
			
		return null;
	}

	boolean isDropping()
	{
		return dropping;
	}

	void setDropping(boolean dropping)
	{
		this.dropping = dropping;
	}	
	
	/**
	 * These overrides route the CTabFolder lookups through the typed methods, so callers of either
	 * API get TabItem2 instances.
	 */
	@Override
	public CTabItem getSelection()
	{		
		return this.getSelectedTab();
	}
	
	@Override
	public CTabItem[] getItems()
	{
		return getTabs();
	}
	
	@Override
	public CTabItem getItem(Point pt)
	{
		return getTabAt(pt);		
	}
	
	@Override
	public CTabItem getItem(int i)
	{
		return getTabAt(i);
	}

}
