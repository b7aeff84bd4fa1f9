/*
 * Filters navigation in the What's new browser. It blocks every load except about:blank, closes
 * the tab on a close command, keeps video links inside the browser and sends other web links to
 * the system handler.
 */
package app.eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class WhatsNewLocationListener extends LocationAdapter {

    final WhatsNewPage host;

    WhatsNewLocationListener(WhatsNewPage host) {
        this.host = host;
    }

    @Override
    public void changing(LocationEvent event) {
        // Cancelling first means each later branch starts from a blocked navigation and must opt
        // back in.
        if (!event.location.equals("about:blank"))
            event.doit = false;
        if (event.location.equals("three://tutorial/close") && host.getTabItem() != null)
            host.getTabItem().close(true);

        Logger.debug("Browser: location listener: {0}", event);

        // Any address that is not http or https, including the close command, ends here and stays
        // blocked.
        if (!event.location.startsWith("http://") && !event.location.startsWith("https://"))
            return;

        // These are substring matches, so any address containing either text loads in the embedded
        // browser.
        if (event.location.contains("youtube") || event.location.contains("vendor.example/videos/"))
            event.doit = true;
        else {
            try {
                Program.launch(event.location);
            } catch (Exception e) {
                Logger.error(e, "Failed to open a link from the What's new page.");
            }
        }
    }
}
