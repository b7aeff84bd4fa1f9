package app.utils.state;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWTException;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.NamedThread;

/***
 * A FIFO queue of tasks that are run on the UI thread.
 */
public class UiTaskQueue {
  public static UiTaskQueue instance = new UiTaskQueue();
  public static final UiTaskQueue INSTANCE = instance;
  private NamedThread thread;

  private BlockingQueue queue = new LinkedBlockingQueue();

  private UiTaskQueue() {
  }

  public void start() {
    thread = new NamedThread(this::processQueue, "StateInitializer");
    thread.start();
  }

  public void post(Runnable task) {
    this.queue.add(task);
  }
  
  private void processQueue() {
    // Interruption can arrive during poll or between tasks; both paths end the loop.
    while (!Thread.currentThread().isInterrupted()) {
      Runnable task;
      try {
        task = (Runnable)queue.poll(30, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        break;
      }
      if (task == null) {
        continue;
      }

      try {
        // Wait until the window has finished initialising; an interrupt ends the wait and the loop.
        while (AppWindow.getInstance().isInitialising() && !Thread.currentThread().isInterrupted()) {
          Thread.yield();
        }
        if (!AppWindow.getInstance().isInitialising()) {
          // syncExec makes this thread wait for each task, which keeps tasks strictly in FIFO
          // order.
          AppWindow.getShell().getDisplay().syncExec(() -> {
            // an exception from a task is only logged so the queue keeps running
            try {
              task.run();
            } catch (Exception ex) {
              Logger.error(ex);
            };
          });
          continue;
        }
      } catch (SWTException swte) {
        Logger.error(swte);
        Logger.debug("Caught SWTException while attempting to run a runnable, exiting.");
      }
      break;
    }
  }

  public void stop() {
    thread.interrupt();
    // The no-op task unblocks a pending poll so the interrupt is seen promptly.
    queue.add((Runnable) () -> {
    });
    try {
      thread.join(3000);
    } catch (InterruptedException e) {
    }
  }
}
