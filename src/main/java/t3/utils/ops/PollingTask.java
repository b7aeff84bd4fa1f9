/*
 * A timer task that ticks an unfinished operation each time it fires, and stops itself and its
 * whole Timer once the operation finishes.
 */
package t3.utils.ops;

import java.util.Timer;
import java.util.TimerTask;

class PollingTask extends TimerTask {
  final ElapsedTimer operation;
  final Timer timer;


  PollingTask(ElapsedTimer operation, Timer timer) {
    super();
    this.operation = operation;
    this.timer = timer;
  }


  @Override
  public void run() {
    if(operation.isFinished()) {
      cancel();
      // Cancelling the Timer as well also stops every other task scheduled on that timer.
      timer.cancel();
    } else {
      operation.tick();
    }
  }

}
