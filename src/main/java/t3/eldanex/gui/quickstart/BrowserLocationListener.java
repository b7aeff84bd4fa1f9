package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.DocLinks;
import app.utils.Platform2;

class BrowserLocationListener extends LocationAdapter {

    final QuickstartTab owner;

    BrowserLocationListener(QuickstartTab owner) {
        this.owner = owner;
    }

    public void changing(LocationEvent event) {
        // Cancel by default; the video branch below is the only place that sets doit back to true.
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }

        Logger.debug("Browser: location listener: {0}", event);

        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {

            if (DocLinks.atlasSignupReferral.asString().equals(event.location)) {
                t3.utils.telemetry.TelemetryLogger.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
            }

            if (Platform2.isLinux() || Platform2.isWindows()) {
                owner.openLink(event.location);
            } else // On other platforms video links may load in the embedded browser
            if (event.location.contains("youtube") || event.location.contains("vendor.example/videos/") || event.location.contains("links.example/quickstart-video") || event.location.contains("vimeo")) {
                event.doit = true;
            } else {
                owner.openLink(event.location);
            }
        }

        if (event.location.startsWith("three://connect/")) {
            owner.handleAction(event.location.substring("three://connect/".length()));

        } else if (event.location.startsWith("three://license/")) {
            owner.handleManagerAction(event.location.substring("three://license/".length()));
        }
    }
}
