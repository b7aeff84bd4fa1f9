/*
 * Merges repeated scheduleUpdate calls into one runUpdate on the display thread, and an atomic
 * flag keeps at most one run queued.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;

public abstract class CoalescingUpdater {
    private final AtomicBoolean scheduled = new AtomicBoolean();

    protected abstract void runUpdate();

    public final void scheduleUpdate() {
        if (scheduled.compareAndSet(false, true)) {
            Display d = Display.getCurrent();
            if (d == null) {
                d = Display.getDefault();
            }
            if (d == null || d.isDisposed()) {
                // The flag is reset so that a later call can try again.
                scheduled.set(false);
                return; // no usable display
            }
            d.asyncExec(() -> {
                // The flag is cleared before runUpdate, so requests made during the update queue
                // another run.
                scheduled.set(false);
                runUpdate();
            });
        }
    }
}
