/*
 * Browser-based tab that shows the Team Sharing intro page, kept as one shared instance.
 * getInstance creates and activates it on first use, and disposing the widget clears the instance,
 * so the next call builds a new tab. Construction registers the executeOnLoad browser function,
 * fills the HTML template from bundled resources, and installs the listener that handles
 * verify-email links. The captured state carries no data from the tab.
 */
package t3.eldanex.gui.teamsharing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.WhatsNewPage;
import app.utils.DocLinks;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;

public class TeamSharingTab extends WhatsNewPage {
    /**
     * Null until the first getInstance call or KeyValues construction, and null again after
     * disposal.
     */
    private static TeamSharingTab instance;

    private static final String TAB_NAME = "TeamSharingTab";

    public static TeamSharingTab getInstance(Composite parent) throws SWTError {
        // Only the call that creates the tab activates it; later calls return the existing tab
        // untouched.
        if (instance == null) {
            instance = new TeamSharingTab(parent);
            instance.activate();
        }
        return instance;
    }

    TeamSharingTab(KeyValues keyValues) {
        // Used when restoring from saved state. The parent comes from the "parent" key, and this
        // tab becomes the shared instance, replacing any earlier reference without activating it.
        this((Composite) keyValues.get("parent"));
        instance = this;
    }

    public static TabItem2 getCurrentModel() {
        return instance == null ? null : instance.getTabItem();
    }

    private TeamSharingTab(Composite parent) throws SWTError {
        super(parent);
        // Clears the shared reference on dispose, so a later getInstance builds a fresh tab
        // instead of returning a disposed one.
        addDisposeListener(event -> instance = null);

        // Registered before the page is loaded, so scripts in the page can call executeOnLoad.
        new ExecuteOnLoadFunction(this, this.browser, "executeOnLoad");
        loadIntroPage();
        browser.addLocationListener(new VerifyEmailLocationListener(this));
    }

    private void loadIntroPage() {
        try (InputStream in = TeamSharingTab.class.getResourceAsStream("/t3/eldanex/ts-my-resources/index.html")) {
            String content = IOUtils.toString(in, StandardCharsets.UTF_8);
            Map<String, String> pagePartsMap = new HashMap<>();
            pagePartsMap.put("STYLING", loadStyles());
            pagePartsMap.put("JQUERY", loadJquery());
            pagePartsMap.put("ONLINE_CONTENT_URL", DocLinks.welcomeFeed.asString());
            // Each {{KEY}} marker in the template is replaced by its map value; for example,
            // {{STYLING}} becomes the CSS text from loadStyles. Markers with no map entry stay as
            // written.
            String filledTemplate = StringSubstitutor.replace(content, pagePartsMap, "{{", "}}");
            // The browser may already be disposed, in which case the filled page is dropped.
            if (!SwtUtils.isWidgetDisposedOrNull(browser)) {
                browser.setText(filledTemplate);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize Team Sharing intro page.");
        }
    }

    private String loadStyles() throws IOException{
        // The dark stylesheet is used whenever the application theme is applied, and the native
        // one otherwise.
        String resName = ThemeSettings.instance.isThemeApplied() ?
                "/t3/eldanex/ts-my-resources/styles/dark-theme.css" :
                "/t3/eldanex/ts-my-resources/styles/native-theme.css";
        try (InputStream in = TeamSharingTab.class.getResourceAsStream(resName)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    public TeamSharingTabFactory createModel() {
        return new TeamSharingTabFactory();
    }

    /**
     * The captured state is always a fresh TeamSharingTabFactory built with no data from this tab.
     */
    @Override
    public AppState captureState() {
        return createModel();
    }
}
