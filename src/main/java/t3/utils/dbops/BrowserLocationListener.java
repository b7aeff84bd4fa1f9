package t3.utils.dbops;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;

/**
 * Keeps the embedded browser on the generated page and sends every link somewhere else.
 */
class BrowserLocationListener extends LocationAdapter {

  final TutorialTab tutorial;

  BrowserLocationListener(TutorialTab tutorial) {
    this.tutorial = tutorial;
  }

  @Override
  // CHECKSTYLE.OFF: CyclomaticComplexity
  public void changing(LocationEvent event) {
    // Cancels every navigation except about:blank, the location of the page set with setText. Only
    // the video branch below allows a navigation again.
    if (!event.location.equals("about:blank")) {
      event.doit = false;
    }

    Logger.debug("Browser: location listener: {0}", event);
    if (event.location.startsWith("http://") || event.location.startsWith("https://")) {

      // On Linux every web link goes to the system browser, video URLs included.
      if (Platform2.isLinux()) {
        tutorial.openExternalLink(event.location);
      } else {
        // On other platforms, launch URL with external browser only for non-video urls.
        // For video urls, let browser component open its own browser panel
        if (event.location.contains("youtube") || event.location.contains("databench.example/videos/")) {
          // Let video url be processed by the browser's native browser panel
          event.doit = true;
        } else {
          tutorial.openExternalLink(event.location);
        }
      }
    }

    // Tutorial links stay cancelled. The part after the prefix, such as "getstarted", is passed to
    // handleTutorialLink.
    if (event.location.startsWith("three://tutorial/")) {
      tutorial.handleTutorialLink(event.location.substring("three://tutorial/".length()));
    }
  }
}
