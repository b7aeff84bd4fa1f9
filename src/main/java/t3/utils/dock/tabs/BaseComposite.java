/*
 * Base view that sits as the control of a tab inside a TabContainer. It finds its folder and tab
 * through its parent. It can swap itself for a view rebuilt from its parent state. It queues work
 * until restore completes and runs that work when it is the content of the selected tab.
 * runTracked marks the folder's dock manager as changed after the work runs. While the application
 * window is running, disposing the view discards its state.
 */
package t3.utils.dock.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.eldanex.gui.AppWindow;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public abstract class BaseComposite extends Composite implements StatefulObject {
	private String title = "";
	
	/**
	 * Runnables queued by deferRunnable before initialization; runDeferred runs them in insertion
	 * order and then empties the list.
	 */
	private List pendingTasks = new ArrayList();
	
	private boolean disabled = false;
	
	public BaseComposite(Composite parent, int style) {
		super(parent, style);
		
		// State is discarded only while the application window reports it is running; disposal at
		// other times leaves the state alone.
		addDisposeListener(P ->{
			if(AppWindow.getInstance().isRunning())
				discardState();
		});
	}

	/**
	 * Returns null whenever the parent is not a TabContainer, and getTabItem then returns null
	 * too.
	 */
	public TabContainer getTabFolder() {
		Composite parent = getParent();
		if (parent instanceof TabContainer)
			return (TabContainer)parent;
		return null;
	}
	
	public TabItem2 getTabItem() {
		TabContainer folder = getTabFolder();
		if (folder == null)
			return null;
		return folder.getTabFor(this);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean canClose() {
		return true;
	}

	/**
	 * @return Whether the view holds changes that are not saved; views with editable content
	 *         override it.
	 */
	public boolean isDirty() {
		return false;
	}
	
	/**
	 * Replaces this view with one restored from the parent state, if there is one.
	 */
	public void replaceWithExtension() {
		// Precondition: the view sits in a TabContainer, because the tab is used below without a
		// null check.
		TabItem2 tab = getTabItem();
		KeyValues context = new KeyValues("parent", getTabFolder(), "tabItem", tab, "appWindow", AppWindow.getInstance());
		BaseComposite view = (BaseComposite)StatefulObject.instantiate(BaseComposite.class, getParentState().copy(), context);
		// A non-null result becomes the tab's control and this view is disposed; with a null
		// result this view is set back on the tab.
		if (view != null) {
			tab.setControl(view);
			dispose();
		} else {
			tab.setControl(this);
		}
	}
	
	protected void disable() {
		disableRecursively(this);
		disabled = true;
	}
	
	private void disableRecursively(Control control) {
		// Recurses depth first, so every child is disabled before its parent; the flag is set only
		// after the whole tree is done.
		if (control instanceof Composite) {
			Composite composite = (Composite)control;
			for (Control child : composite.getChildren()) {
				disableRecursively(child);
			}
		}
		
		control.setEnabled(false);
	}
	
	protected void deferRunnable(Runnable runnable) {
		// Queuing is allowed only before initialization; once isInitialized() is true this throws
		// IllegalStateException.
		if (isInitialized())
			throw new IllegalStateException();
		
		pendingTasks.add(runnable);
	}

	@Override
	public void runTracked(Runnable runnable) {
		StatefulObject.super.runTrackedWithCleanup(runnable, () -> {
			// The cleanup runs after the runnable. It returns early on a disposed view, and
			// otherwise assumes the view still has a TabContainer parent.
			if (isDisposed())
				return;
			
			ExecutionContext context = getTabFolder().getDockManager();
			if (context instanceof StatefulObject)
				((StatefulObject)context).markChanged();
		});
	}
	
	public void runDeferred() {
		try {
			for (Runnable runnable : (List<Runnable>)pendingTasks) {
				runnable.run();
			}
		} finally {
			pendingTasks.clear();
		}
	}

	@Override
	public void onRestored() {
		// Only the view shown in the selected tab runs its queue on restore; other views keep it
		// until runDeferred is called, e.g. through TabItem2.runDeferred.
		if (null != getTabFolder().getSelectedTab() && this == getTabFolder().getSelectedTab().getContent()){
			runDeferred();
		}
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Called when the tab holding this view is activated; views that refresh on activation
	 * override it.
	 */
	public void onActivate() {
	}
}
