/*
 * Dismisses the banner's current notification on any mouse press, logging a telemetry dismissal
 * first; with no current notification it does nothing. It passes false to dismissCurrent, unlike
 * CollectionNode.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.telemetry.TelemetryLogger;

class TargetTab extends MouseAdapter {

    final NotificationBanner banner;

    TargetTab(NotificationBanner banner) {
        this.banner = banner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        Notification current = banner.peekCurrent();
        if (current != null) {
            TelemetryLogger.INSTANCE.logInAppBannerDismissed(current.getKey().toString(), current.getMessage());
            banner.dismissCurrent(false);
        }
    }

}
