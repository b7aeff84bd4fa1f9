package t3.utils.gui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtUtils;

/**
 * Browser function called by the loaded page; makes the panel's browser visible once its page
 * contains the load script.
 */
class BrowserLoadFunction extends BrowserFunction {
  final BrowserPanel panel;

  /**
   * Constructor
   *
   */
  BrowserLoadFunction(BrowserPanel panel, Browser browser, String name) {
    super(browser, name);
    this.panel = panel;
  }

  /**
   * Shows the browser if its page contains "executeOnLoad();".
   *
   */
  @Override
  public Object function(Object[] arguments) {
    Display display = Display.getDefault();
    // Nothing can be scheduled on a disposed display, so the call logs and returns.
    if (display.isDisposed()) {
      Logger.error("Display is disposed. Cannot load page on browser.");
      return null;
    }
    // Deferred to the UI thread, so the browser is checked later, when the runnable runs.
    display.asyncExec(() -> {
      try {
        // The panel's browser may have been disposed before the runnable runs.
        if (SwtUtils.isWidgetDisposedOrNull(panel.browser)) {
          return;
        }
        if (StringUtils.isNotEmpty(panel.browser.getText()) && panel.browser.getText().contains("executeOnLoad();")) {
          panel.browser.setVisible(true);
        }
      } catch (Exception e) {
        Logger.error(e, "interaction with the browser component has failed.");
      }
    });
    // The page always gets null back, whether or not the browser was shown.
    return null;
  }
}
