/*
 * Exposes a Java callback to the quickstart page under the given name, and creating the
 * BrowserFunction installs it on the browser. When page script calls it, it collects every
 * section's update calls from the tab into one script. It then queues that script on the UI thread
 * and runs it only if the page text still shows the loaded template.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

class ExecuteOnLoadFunction
        extends BrowserFunction {
    final QuickstartTab tab;

    ExecuteOnLoadFunction(QuickstartTab tab, Browser browser, final String name) {
        super(browser, name);

        this.tab = tab;
    }

    @Override
    public Object function(Object[] arguments) {
        if (isDisposed()) {
            return null;
        }

        final Display display = tab.getDisplay();
        if (display.isDisposed()) {
            return null;
        }

        // The order matters because the license section comes after title and subtitle, so its
        // texts for isRobo licenses replace theirs.
        final StringBuilder builder = new StringBuilder();
        tab.appendTitle(builder);
        tab.appendSubtitle(builder);
        tab.appendRecentConnections(builder);
        tab.appendAchievements(builder);
        tab.appendLicenseSection(builder);
        tab.appendHighlights(builder);
        Logger.debug(builder.toString());

        display.asyncExec(() -> {
            if (tab.isPageLoaded()) {
                tab.runScript(builder.toString());
            }
        });
        return null;
    }
}
