/*
 * Handles a selection event by dismissing whatever notification the banner currently shows, after
 * logging a banner-dismissed telemetry event with its key and message; when peekCurrent returns
 * null nothing is logged or dismissed. It passes true to dismissCurrent, whereas TargetTab passes
 * false.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

class CollectionNode extends SelectionAdapter {

    final NotificationBanner banner;

    CollectionNode(NotificationBanner banner) {
        this.banner = banner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Notification current = banner.peekCurrent();
        if (current == null) {
            return;
        }

        TelemetryLogger.INSTANCE.logInAppBannerDismissed(current.getKey().toString(), current.getMessage());
        banner.dismissCurrent(true);
    }

}
