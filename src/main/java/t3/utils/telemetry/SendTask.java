/*
 * Timer task whose every scheduled run calls the sender's send method.
 */
package t3.utils.telemetry;

import java.util.TimerTask;

class SendTask extends TimerTask {
    final TelemetrySender sender;

    SendTask(TelemetrySender sender) {this.sender = sender; }
    @Override
    public void run() {this.sender.send();}
}
