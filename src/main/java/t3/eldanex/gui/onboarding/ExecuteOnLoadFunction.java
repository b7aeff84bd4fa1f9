package t3.eldanex.gui.onboarding;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * JavaScript callback the welcome page calls once loaded: sets up the steps and fills in the
 * connections found so far.
 */
class ExecuteOnLoadFunction extends BrowserFunction
{
    final OnboardingTab tab;

    ExecuteOnLoadFunction(OnboardingTab tab, Browser browser, String name)
    {
        super(browser, name);
        this.tab = tab;
    }

    @Override
    public Object function(Object[] arguments)
    {
        // The page can call back after the tab or this function is disposed; then no script is
        // run.
        if (isDisposed() || tab.isDisposed())
        {
            return null;
        }

        // The "load" import action adds to this list, so it must exist once the page runs.
        if (tab.importedConnections == null)
        {
            tab.importedConnections = new ArrayList<>();
        }

        StringBuilder builder = new StringBuilder();
        // The starting step depends on whether any connections were imported, so the list is set
        // up before this call.
        tab.appendStartingStep(builder, !tab.importedConnections.isEmpty());
        tab.appendSetStepNumbers(builder);
        tab.appendKeyboardNavigation(builder);
        tab.appendImportedConnections(builder);
        tab.appendAddedConnections(builder);
        // All parts go to the page as one script, run in the order they were appended.
        tab.evaluateScript(builder.toString());
        return null;
    }
}
