/*
 * Tab item for dock folders whose control must be a BaseComposite or null. It records dispose
 * handlers, listener handlers, copy callbacks and data factories. moveToFolder uses them to build
 * an equivalent tab in another TabContainer: it hands over the content, replays the records, then
 * disposes the old tab without disposing the content. On ordinary disposal it fires the dispose
 * handlers, disposes the content and asynchronously removes itself from the owning dock manager.
 * Text and colour changes report to the dock manager through onItemChanged.
 */
package t3.utils.dock.tabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import app.utils.gui.Lifecycle;
import t3.utils.widgets.SwtUtils;

/**
 * Tab item that keeps its own dispose and listener handlers so they can be
 * carried over when the tab is moved to another folder.
 * 
 */
public class TabItem2 extends ClosableTabItem implements Lifecycle {

	/**
	 * Static counter that gives each instance an increasing id, which toString prints as DTI.<id>.
	 */
	private static int nextId = 0;
	private final int id = nextId++;
	
	protected boolean closeable = true;
	
	protected final ExecutionContext owner;
	
	protected List<TabFunction> disposeHandlers = new ArrayList<TabFunction>();
	
	protected List<ItemFunction> listenerHandlers = new ArrayList<ItemFunction>();
	
	protected List<TabItemPairConsumer> copyCallbacks = new ArrayList<TabItemPairConsumer>();
	
	protected Map<String, TabConsumer> dataFactories = new HashMap<String, TabConsumer>();
	
	/**
	 * Cleared only by moveToFolder just before it disposes the old tab, so onDispose can tell a
	 * move from a real close.
	 */
	protected boolean transferable = true;
	
	protected boolean detachable = true;
	
	private boolean deferredCleanupPending = false;
	
	protected Color color = null;
	
	public TabItem2(TabContainer parent, int index, boolean detachable) {
		super(parent, 0, index);
		this.detachable = detachable;
		owner = parent.getDockManager();
		
		//Don't add directly, so that we can enforce our own behaviors
		super.addDisposeListener(this::onDispose);
	}
	
	public TabItem2(TabContainer parent, int index) {
		this(parent, index, true);
	}
	
	/**
	 * If no content is set yet, the request is remembered, and setControl runs it as soon as a
	 * control arrives.
	 */
	public void runDeferred() {
		BaseComposite child = getContent();
		if (child == null) {
			deferredCleanupPending = true;
		} else {
			child.runDeferred();
		}
	}
	
	public BaseComposite getContent() {
		return (BaseComposite)super.getControl();
	}

	@Override
	public void setControl(Control control) {
		// Null is accepted because moveToFolder detaches the content with setControl(null) before
		// reparenting it.
		if (control != null && !(control instanceof BaseComposite)) {
			throw new IllegalArgumentException("must be an instance of DTabControl");
		}
		super.setControl(control);
		if (deferredCleanupPending) {
			deferredCleanupPending = false;
			runDeferred();
		}
		// Only setting a control saves the session; clearing it does not.
		if (control != null)
			owner.saveSession();
	}
	
	protected void onDispose(DisposeEvent e) {
		// On a move, transferable is false, so the handlers and the content, which now belong to
		// the new tab, are left alone.
		if (transferable) {
			// Each handler is applied to this tab to obtain its DisposeListener, which then
			// receives the event.
			this.disposeHandlers.forEach(P -> ((DisposeListener)P.apply(this)).widgetDisposed(e));
			
			BaseComposite tabControl = getContent();
			if (tabControl != null && !tabControl.isDisposed())
				tabControl.dispose();
		}
		// Removal from the owner is queued through asyncExecOnDisplay and runs after the current
		// dispose has finished, on both real closes and moves.
		SwtUtils.asyncExecOnDisplay(() -> owner.removeTab(this));
	}
	
	protected TabItem2 appendTo(TabContainer folder) {
		return moveToFolder(folder, folder.getItemCount());
	}
	
	/**
	 * Order matters: the content is detached and reparented first, and the new tab gets every
	 * handler before it receives the control. Copy callbacks run after the new tab is selected and
	 * active, and the old tab is disposed last with transferable false so the content survives.
	 */
	protected TabItem2 moveToFolder(TabContainer folder, int index) {
		BaseComposite tabControl = getContent();
		setControl(null);
		tabControl.setParent(folder);
		
		// A negative index appends; for example, -1 in a folder with 3 items gives index 3.
		TabItem2 ret = new TabItem2(folder, index < 0 ? folder.getItemCount() : index, detachable);
		disposeHandlers.forEach(ret::addDisposeHandler);
		// addListenerHandler reapplies each handler to the new tab, so its listeners are
		// registered on the new widget as well as recorded.
		listenerHandlers.forEach(ret::addListenerHandler);
		copyCallbacks.forEach(ret::addCallback);
		dataFactories.forEach(ret::putDataFactory);
		ret.setControl(tabControl);
		ret.setShowClose(getShowClose());
		ret.setStyledText(getStyledText());
		ret.setStyledToolTipText(getStyledToolTipText());
		ret.setColor(getColor());
		// Of the item data, only the isTooltipCustomized entry is carried over.
		ret.setData("isTooltipCustomized", getData("isTooltipCustomized"));
		
		folder.setSelection(ret);
		folder.getDockManager().setActiveItem(ret);
		tabControl.setVisible(true);
				
		// Each callback receives the old and the new tab; for example, ViewManager repoints its
		// quickstart reference this way.
		copyCallbacks.forEach(method -> method.accept(this, ret));
		
		transferable = false;
		dispose();
		return ret;
	}
	
	/**
	 * This tab is disposed by the move, so callers must continue with the returned tab.
	 */
	public TabItem2 moveToIndex(int index) {
		return moveToFolder(getFolder(), index);
	}
	
	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}
	
	public boolean isCloseable() {
		return closeable;
	}
	
	@Override
	public boolean close(boolean force) {
		Control control = getContent();
		// Content that implements Lifecycle can veto the close by returning false, which leaves
		// the tab open; a tab without content is simply disposed.
		if (control instanceof Lifecycle) {
			if (!((Lifecycle)control).close(force))
				return false;
		} 
		dispose();
		return true;
	}
	
	public TabContainer getFolder() {
		return (TabContainer)super.getParent();
	}
	
	@Override
	public void addDisposeListener(DisposeListener listener) {
		// The listener is stored as a handler that returns it unchanged, not registered on the
		// widget; it fires from onDispose only on real closes and is carried over on moves.
		addDisposeHandler((TabFunction)(P) -> { 
			return listener; 
		});
	}
	
	public void addDisposeHandler(TabFunction listener) {
		disposeHandlers.add(listener);
	}

	@Override
	public void addListener(int eventType, Listener handler) {
		// The event type and listener are wrapped as a handler, so they are registered now and
		// replayed on a new tab after a move.
		addListenerHandler( (P) -> {
			return new Pair<>(eventType, handler);
		});
	}
	
	public void addListenerHandler(ItemFunction handler) {
		listenerHandlers.add(handler);
		Pair<Integer, Listener> pair = (Pair<Integer, Listener>)handler.apply(this);
		super.addListener(pair.getFirst(), pair.getSecond());
	}
	
	public void addCallback(TabItemPairConsumer callback) {
		copyCallbacks.add(callback);
	}
	
	public void putDataFactory(String id, TabConsumer consumer) {
		// The first factory stored for an id is kept, and later ones with the same id are ignored.
		dataFactories.putIfAbsent(id, consumer);
	}
	
	@Override
	public String toString() {
		return "DTI." + id;
	}

	public void setColor(Color colorString) {
		this.color = colorString;
		
		// The dock manager is notified before the folder redraws, so the repaint reflects the
		// updated item.
		refreshFolder();
		
		//Repaint the folder
		getFolder().redraw();
	}
	
	public Color getColor() {
		return color;
	}
	
	public boolean isDetachable() {
		return detachable;
	}
	
	@Override
	public void setText(String label) {
		setStyledText(new StyledString(label));
	}
	
	@Override
	public void setStyledText(StyledString text) {
		super.setStyledText(text);
		refreshFolder();
	}
	
	public void refreshFolder() {
		getFolder().getDockManager().onItemChanged(this);
	}

	/**
	 * Overridden so the folder is not bypassed.
	 */
	@Override
	public CTabFolder getParent() {
		return getFolder();
	}

	@Override
	public Control getControl() {
		return getContent();
	}

	/**
	 * Selects this tab in its folder and makes it the host's active tab; false does nothing.
	 */
	public void setActive(boolean active) {
		if (!active || isDisposed())
			return;
		getFolder().setSelection(this);
		owner.setActiveItem(this);
	}
	
	/**
	 * Closes this tab when given true.
	 */
	public void setClosed(boolean closed) {
		if (closed && !isDisposed())
			dispose();
	}
	
	/**
	 * Repaints the title after the content changed it, and saves the session.
	 */
	public void refreshTitle() {
		refreshFolder();
		getFolder().redraw();
	}
	
}
