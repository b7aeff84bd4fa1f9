/*
 * Reference-counted holder of a state, its id, a disposed flag and the SWT controls bound to it,
 * with every accessor synchronized on the handle.
 */
package app.utils.state;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;

public class StateHandle {
  /**
   * Each thread gets its own Stack, created on first access.
   */
  static ThreadLocal<Stack> threadStack = ThreadLocal.withInitial(Stack::new);

  private AppState state = null;
  private String id;
  /**
   * Starts at 1 for the creator; one retain followed by two releases reaches 0, which makes
   * isUnreferenced true, and a further release throws IllegalStateException.
   */
  private int refCount = 1;
  private boolean disposed = false;
  private Set controls = new HashSet<>();

  public synchronized AppState getState() {
    return this.state;
  }

  public synchronized void setState(AppState state) {
    this.state = state;
  }

  public synchronized String getId() {
    return id;
  }

  public synchronized void setId(String id) {
    this.id = id;
  }

  public synchronized boolean isUnreferenced() {
    return refCount == 0;
  }

  public synchronized void release() {
    refCount--;
    if(refCount < 0) throw new IllegalStateException();
  }

  public synchronized void retain() {
    refCount++;
  }

  public synchronized boolean isDisposed() {
    return disposed;
  }

  public synchronized void dispose() {
    this.disposed = true;
  }

  public synchronized void addControl(Control control) {
    this.controls.add(control);
  }

  /**
   * The consumer runs while the handle's lock is held.
   */
  public synchronized void forEachControl(Consumer<Control> consumer) {
    this.controls.forEach(consumer);
  }
}
