/*
 * Chooses between the quickstart tab and the basic welcome tab. It prefers the quickstart tab
 * while the welcome-page preference is on and no earlier attempt has failed.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.settings.AppProperties;

/**
 * Creates a WelcomeTab based on preferences.
 */
public class WelcomeTabFactory {

    /**
     * Set on the first failed creation and never cleared, so every later call in this process
     * returns the basic tab.
     */
    private static boolean creationFailed = false;

    /**
     * Creates a WelcomeTab based on the preferences.
     */
    public static WelcomeTabBase createWelcomeTab(final Composite parent) {
        if (!creationFailed && AppProperties.getInstance().isWelcomePageEnabled()) {
            try {
                return QuickstartTab.create(parent);
            } catch (Exception e) {
                creationFailed = true;
                Logger.error(e, "Unable to create Quickstart tab.");
                return BasicWelcomeTab.getInstance(parent);
            }
        } else {
            return BasicWelcomeTab.getInstance(parent);
        }
    }
}
