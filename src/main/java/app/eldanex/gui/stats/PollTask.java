package app.eldanex.gui.stats;

import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * One tick of the charts' polling timer: unless the charts are paused, reads serverStatus on the
 * tab's poll executor and hands the result to the tab on the display thread.
 */
class PollTask extends TimerTask {

  final ServerStatusChartsTab owner;
  /** Time of the last poll, in nanoseconds. */
  final AtomicLong lastPoll;
  final int period;
  final TimeUnit unit;

  PollTask(ServerStatusChartsTab owner, AtomicLong lastPoll, int period, TimeUnit unit) {
    this.owner = owner;
    this.lastPoll = lastPoll;
    this.period = period;
    this.unit = unit;
  }

  @Override
  public void run() {
    // A paused or shut-down tick returns before lastPoll is updated.
    if (this.owner.paused.get() || this.owner.pollExecutor.isShutdown()) {
      return;
    }
    // Set when the poll starts, not when it ends. nanoTime is only meaningful as a difference.
    this.lastPoll.set(System.nanoTime());

    final Document status;
    try {
      // A poll that takes longer than one period is given up, so ticks do not pile up.
      final Future future = this.owner.pollExecutor.submit(new ServerStatusCallable(this.owner));
      status = (Document) future.get(this.period, this.unit);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so the timer thread can see it.
      Thread.currentThread().interrupt();
      return;
    } catch (Exception e) {
      Logger.debug(e, "Server status poll failed");
      return;
    }
    // A failed command returns null; ServerStatusCallable has reported it already.
    if (status == null || this.owner.isDisposed()) {
      return;
    }
    // Widgets may only be touched on the display thread. Disposal is checked again because the tab
    // may close before this runs.
    this.owner.getDisplay().asyncExec(() -> {
      if (!this.owner.isDisposed()) {
        this.owner.applyServerStatus(status);
      }
    });
  }
}
