package t3.eldanex.gui.onboarding;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.DocLinks;
import t3.utils.telemetry.TelemetryLogger;

class BrowserLocationListener extends LocationAdapter
{
    final OnboardingTab tab;

    BrowserLocationListener(OnboardingTab tab)
    {
        super();
        this.tab = tab;
    }

    @Override
    public void changing(LocationEvent event)
    {
        // Only about:blank is allowed to load, so the page content set on the browser still
        // appears while every other navigation is cancelled.
        if (!event.location.equals("about:blank"))
        {
            // disable link clicking since we are already using it for other commands.
            event.doit = false;
        }

        Logger.debug("Browser: location listener: {0}", event);
        
        // The Atlas check compares the whole location string, so the referral link with extra
        // query text is opened without telemetry.
        if (event.location.startsWith("http://") ||
                event.location.startsWith("https://"))
        {
            // Record telemetry when the Atlas link is opened.
            if (DocLinks.atlasSignupReferral.asString().equals(event.location))
            {
                TelemetryLogger.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
                tab.openLink(event.location);
                return;
            }
            tab.openLink(event.location);
        }
        
        if (event.location.startsWith("three://import/"))
            this.tab.handleImportAction(event.location.substring("three://import/".length()));
        else if (event.location.startsWith("three://connections/"))
            this.tab.handleConnectionAction(event.location.substring("three://connections/".length()));
        else if (event.location.startsWith("three://keystore/"))
            this.tab.handleKeyStoreAction(event.location.substring("three://keystore/".length()));
        else if (event.location.startsWith("three://onboarding/finish"))
            this.tab.finishOnboarding();
    }
}
