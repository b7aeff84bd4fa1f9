package t3.eldanex.gui.teamsharing;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Browser function that the page calls; forwards the call to the tab's runScript.
 */
class ExecuteOnLoadFunction extends BrowserFunction {
    final TeamSharingTab tab;

    ExecuteOnLoadFunction(TeamSharingTab tab, Browser browser, String name) {
        super(browser, name);
        this.tab = tab;
    }

    /**
     * The page's arguments are ignored. Every call runs an empty script on the tab and returns
     * null to the page.
     */
    @Override
    public Object function(Object[] arguments) {
        tab.runScript("");
        return null;
    }
}
