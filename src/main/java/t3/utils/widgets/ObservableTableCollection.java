/*
 * Synchronized Collection wrapper around a caller-supplied collection, which it can also show in a
 * one-column table. Mutators change the backing collection and, when it reports a change, set a
 * pending flag and wake a background thread. That thread starts in createControl, runs the refresh
 * on the UI thread under this object's lock, calls the update listeners and restores a selection.
 * It stops when the table is disposed. The flags and the monitor on running are the state shared
 * between callers and that thread.
 */
package t3.utils.widgets;

import com.google.common.primitives.Ints;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.NamedThread;
import app.utils.docsview.FocusableTableViewer;

/**
 * A thread-safe collection that can be shown in a single-column table. Changes
 * are pushed to the table by a dedicated update thread.
 */
public class ObservableTableCollection implements Collection {
    private FocusableTableViewer viewer = null;
    /**
     * The backing collection itself, not a copy; the viewer's input and every method here work on
     * it.
     */
    private final Collection items;
    /**
     * Runnables called on the UI thread after each refresh, in the order they were added.
     */
    private final LinkedHashSet updateListeners = new LinkedHashSet();
    
    private final NamedThread updater;
    /**
     * Loop condition and also the monitor the update thread waits on.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Starts true so the first pass of the loop refreshes without a request.
     */
    private final AtomicBoolean pending = new AtomicBoolean(true);
    
    public ObservableTableCollection(Collection items) {
    	this.items = items;
    	// Created here but only started by createControl.
    	updater = new NamedThread(this::runUpdateLoop, "GUIListUpdater");
    }
    
    public synchronized void addUpdateListener(Runnable updateListener) {
        updateListeners.add(updateListener);
    }
    
    public synchronized Collection getSelectedItems() {
        if (viewer == null) {
            return Collections.EMPTY_LIST;
        }
        
        return (Collection) viewer.getStructuredSelection().toList().stream()
            .map(item -> item)
            .collect(Collectors.toList());
    }
    
    public TableViewer getViewer() { return viewer; }
    
    public synchronized TableViewer createControl(Composite composite) {
    	// A second call throws, because the update thread can be started only once.
    	if (viewer != null) {
    		throw new SWTException("table has already been created");
    	}
    	
    	Composite child = new Composite(composite, SWT.NONE);
        child.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        
        Table table = (Table) WidgetFactory2.listTableFactory.createWidget(child);
        TableColumn column = new TableColumn(table, SWT.NONE);
        
        final TableColumnLayout layout = new TableColumnLayout();
        // A single column with weight 1 takes the full width of the child composite.
        layout.setColumnData(column, new ColumnWeightData(1));
        child.setLayout(layout);

        viewer = new FocusableTableViewer(table);
        viewer.setContentProvider(new ArrayContentProvider());
        // The input is the live backing collection, so each refresh reads its current contents.
        viewer.setInput(items);

        updater.start();
        
        // Disposal clears running and interrupts the thread so it leaves a pending wait.
        table.addDisposeListener(e -> {
            running.set(false);
            updater.interrupt();
        });
        
        requestUpdate();
        return viewer;
    }
    
    public Composite getControlParent() {
        if (viewer == null || SwtUtils.isWidgetDisposedOrNull(viewer.getTable())) {
            return null;
        }
        
        return viewer.getTable().getParent();
    }
    
    private void runUpdateLoop() {
        while (running.get()) {
            // Waits up to one second when nothing is pending; requestUpdate's notifyAll ends the
            // wait early. An interrupt is swallowed and the loop checks running again.
            synchronized (running) { // waits
                try {
                    if (!pending.get()) {
                        running.wait(1000);
                    }
                }
                catch(InterruptedException e) { }
            }
            
            // Ends the thread once there is no viewer or its table is disposed.
            if (viewer == null || SwtUtils.isWidgetDisposedOrNull(viewer.getTable())) {
                return;
            }
            
            // Atomically takes the request; one set in the meantime is seen on the next pass, and
            // a timeout with nothing pending just loops.
            if (!pending.compareAndSet(true, false)) {
                continue;
            }
                        
            // syncExec runs on the UI thread and holds the updater until it finishes; the lock
            // keeps mutators out while the viewer reads items.
            viewer.getTable().getDisplay().syncExec(() -> {
              synchronized (ObservableTableCollection.this) {
            	int[] indices = viewer.getTable().getSelectionIndices();
                
                viewer.refresh();
                updateListeners.forEach((Consumer<Runnable>) Runnable::run);
                
                // Keeps prior selection indices that still fit: with 4 items, a selection of
                // {1,2,7} becomes [1,2].
                List<Integer> newIndices = Ints.asList(indices).stream()
                    .filter(i -> i < items.size())
                    .sorted()
                    .collect(Collectors.toList());
                
                // No prior selection selects row 0; if all prior rows are gone, the last row;
                // otherwise the largest surviving index, 2 in the example above.
                if (indices.length == 0) { // Select the first in the list
                    viewer.getTable().setSelection(0);
                }
                else if (newIndices.isEmpty()) {
                    // Select the last item in the list
                    viewer.getTable().setSelection(items.size() - 1);
                }
                else {
                    // Select the item with the largest index thats 
                    // within range of our list
                    viewer.getTable().setSelection(
                        newIndices.get(newIndices.size() - 1));
                }
              }
            });
        }
    }
    
    /**
     * Notifies the update loop that an update is necessary.
     * @see #runUpdateLoop()
     */
    public synchronized void requestUpdate() {
        // The flag is set and waiters are notified while holding running's monitor, which
        // notifyAll requires.
        synchronized (running) {
            pending.set(true);
            running.notifyAll();
        }
    }
    
    public synchronized void setItems(Collection items) {
        // Clears and refills the backing collection, so other holders of that object see the new
        // contents.
        this.items.clear();
        this.items.addAll(items);
        requestUpdate();
    }
    
    public Collection getItems() {
    	return items;
    }
    
    @Override
    public synchronized boolean add(Object e) {
        if (items.add(e)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean addAll(Collection c) {
        // A null or empty argument returns false without touching the backing collection or
        // requesting a refresh.
        if (c == null || c.isEmpty()) {
            return false;
        }
        
        if (items.addAll(c)) {
            requestUpdate();
            return true;
        }
        
        return false;
    }

    @Override
    public synchronized boolean removeAll(Collection c) {
        if (items.removeAll(c)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    /**
     * Read methods delegate under this object's lock; mutating ones request a refresh only when
     * the backing collection reports a change.
     */
    @Override
    public synchronized boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized Object[] toArray() {
        return items.toArray();
    }

    @Override
    public synchronized Object[] toArray(Object[] a) {
        return items.toArray(a);
    }

    @Override
    public synchronized boolean removeIf(Predicate filter) {
        if (items.removeIf(filter)) {
            requestUpdate();
            return true;
        }
        
        return false;
    }

    @Override
    public synchronized Spliterator spliterator() {
        return items.spliterator();
    }

    @Override
    public synchronized Stream stream() {
        return items.stream();
    }

    @Override
    public synchronized Stream parallelStream() {
        return items.parallelStream();
    }

    @Override
    public synchronized void forEach(Consumer action) {
        items.forEach(action);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized Iterator iterator() {
        return items.iterator();
    }

    @Override
    public synchronized boolean remove(Object o) {
        if (items.remove(o)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean containsAll(Collection c) {
        return items.containsAll(c);
    }

    @Override
    public synchronized boolean retainAll(Collection c) {
        if (items.retainAll(c)) {
            requestUpdate();
            return true;
        }
        
        return false;
    }

    @Override
    public synchronized void clear() {
        // Unlike the other mutators, always requests a refresh, even if the collection was already
        // empty.
        items.clear();
        requestUpdate();
    }
    
    @Override
	public synchronized boolean equals(Object obj) {
		// Two wrappers are equal only when both the backing collections and the viewers are equal.
		return obj instanceof ObservableTableCollection &&
	            Objects.equals(items, ((ObservableTableCollection)obj).items) &&
	            Objects.equals(viewer, ((ObservableTableCollection)obj).viewer);
	}

	@Override
	public synchronized int hashCode() {
	    return Objects.hash(items, viewer);
	}
}
