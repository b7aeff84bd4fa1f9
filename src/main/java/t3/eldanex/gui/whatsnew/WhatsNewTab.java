/*
 * Builds the What's New browser page from a bundled HTML template. It fills {{NAME}} placeholders
 * with theme CSS, jQuery, the first-run slider script and styles (when they apply) and the online
 * feed address. One instance is kept in a static field; it is set on open or on state restore and
 * cleared when the widget is disposed. The constructor registers an executeOnLoad browser function
 * that calls back into isRecentVersion and appendOobeInit. It uses the same not-recent test that
 * loadPage uses to decide whether to inject the slider resources.
 */
package t3.eldanex.gui.whatsnew;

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
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.gui.ImageCache;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.connman.version.LicenseDate;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

public class WhatsNewTab extends WhatsNewPage {
  /**
   * Holds the live tab, or null when no tab exists.
   */
  private static WhatsNewTab instance;
  private static final String TAB_NAME = "WhatsNewTab";

  public static WhatsNewTab open(final Composite parent) throws SWTError {
    if (instance == null) {
      // A tab is built and activated only when none exists; later calls return the live tab as it
      // is.
      instance = new WhatsNewTab(parent);
      instance.activate();
    }

    return instance;
  }

  WhatsNewTab(KeyValues parameters) {
    // Restore path: the parent comes from the saved key-value set, and this tab replaces whatever
    // the static field held.
    this((Composite) parameters.get("parent"));
    instance = this;
  }

  public static TabItem2 currentTab() {
    if (instance == null) {
      return null;
    }
    return instance.getTabItem();
  }

  protected WhatsNewTab(final Composite parent) throws SWTError {
    super(parent);

    // Clearing the field on dispose lets the next open build a fresh tab instead of returning a
    // dead widget.
    addDisposeListener(event -> instance = null);
    // The bridge is registered before loadPage sets the page text, so the page's script can call
    // executeOnLoad.
    new WhatsNewBridge(this, browser, "executeOnLoad");

    loadPage();
  }

  final boolean isRecentVersion() {
    LicenseDate highest = AppProperties.getInstance().getWhatsNewHighestVersionShown();

    if (highest == null) {
      // no highest shown version has been recorded, therefore it is not a recent version
      return false;
    }

    // Example: highest shown 2019.4.0 gives false, so the slider is included; 2020.1.0 or later
    // gives true.
    return highest.isAtLeastParts(2020, 1, 0);
  }

  private void loadPage() {
    try (InputStream templateStream =
            WhatsNewTab.class.getResourceAsStream("/t3/eldanex/whatsnew/index.html")) {

      // Computed once, so the slider script and its styles are either both included or both left
      // empty.
      boolean showOOBE = !isRecentVersion();

      String template = IOUtils.toString(templateStream, StandardCharsets.UTF_8);

      Map<String, String> variables = new HashMap<>();
      variables.put("STYLING", loadStyles());
      variables.put("JQUERY", loadJquery());
      variables.put("OOBE_STYLING", loadOobeStyles(showOOBE));
      variables.put("OOBE", loadOobeScript(showOOBE));
      variables.put("ONLINE_CONTENT_URL", DocLinks.welcomeFeed.asString());

      // Placeholders use {{ and }} as delimiters; for example, {{STYLING}} in the template becomes
      // the theme CSS from loadStyles.
      String content = StringSubstitutor.replace(template, variables, "{{", "}}");

      // The widget may be disposed while the resources are read; in that case the built content is
      // dropped.
      if (!SwtUtils.isWidgetDisposedOrNull(browser)) {
        browser.setText(content);
      }
    } catch (Exception ex) {
      // Any failure, including a missing resource, is logged here and not rethrown.
      Logger.error(ex, "Unable to initialize What's new page.");
    }
  }

  private String loadStyles() throws IOException {
    // The dark stylesheet is used only when the application theme is applied; otherwise the native
    // one is used.
    String resource =
        ThemeSettings.instance.isThemeApplied()
            ? "/t3/eldanex/whatsnew/styles/dark-theme.css"
            : "/t3/eldanex/whatsnew/styles/native-theme.css";

    try (InputStream stream = WhatsNewTab.class.getResourceAsStream(resource)) {
      return IOUtils.toString(stream, StandardCharsets.UTF_8);
    }
  }

  /**
   * Appends a script call oobeInit([...]) with two slides, each an object with title, image and
   * text. The images are inlined as base64 PNG data URLs, so the page needs no file access. The
   * caller runs the built string in the browser.
   */
  final void appendOobeInit(final StringBuilder sb) {
    String quickstartTabImagePath =
        "data:image/png;base64, "
            + ImageCache.toBase64("t3/eldanex/oobeslider/images/Quickstart@2x.png");
    String whatsNewImagePath =
        "data:image/png;base64, "
            + ImageCache.toBase64("t3/eldanex/oobeslider/images/WhatsNew@2x.png");

    StringBuilder oobeCallBuffer = new StringBuilder(" oobeInit([");
    oobeCallBuffer
        .append("{title:\"Introducing the What's New tab\", image:\"")
        .append(whatsNewImagePath)
        .append(
            "\" , text:\"Keep updated with the latest news and developments from "
                + AppInfo.getName()
                + ". See new features, information about releases, and more. You can always access the What’s New tab at any time from the Help menu.\"},");
    oobeCallBuffer
        .append("{title:\"The Welcome tab is now Quickstart\", image: \"")
        .append(quickstartTabImagePath)
        .append(
            "\" , text:\"Quickstart is your go-to place for all the features you use daily like Tasks, Recent Connections, and more, in a clear overview for easy access.\"}");
    oobeCallBuffer.append("]);");

    sb.append(oobeCallBuffer);
  }

  private String loadOobeScript(boolean showOOBE) throws IOException {
    if (!showOOBE) {
      return "";
    }
    try (InputStream oobeStream =
        WhatsNewTab.class.getResourceAsStream("/t3/eldanex/oobeslider/scripts/oobeslider.js")) {
      return IOUtils.toString(oobeStream, StandardCharsets.UTF_8);
    }
  }

  private String loadOobeStyles(boolean showOOBE) throws IOException {
    if (!showOOBE) {
      return "";
    }
    try (InputStream oobestyleStream =
        WhatsNewTab.class.getResourceAsStream("/t3/eldanex/oobeslider/styles/oobeslider.css")) {
      // The slider's base stylesheet is concatenated first and the theme stylesheet second, so
      // theme rules come later in the combined CSS.
      String resource =
          ThemeSettings.instance.isThemeApplied()
              ? "/t3/eldanex/oobeslider/styles/dark-theme.css"
              : "/t3/eldanex/oobeslider/styles/native-theme.css";

      try (InputStream stream = WhatsNewTab.class.getResourceAsStream(resource)) {
        return IOUtils.toString(oobestyleStream, StandardCharsets.UTF_8)
            + IOUtils.toString(stream, StandardCharsets.UTF_8);
      }
    }
  }

  @Override
  protected void logError(final Throwable throwable) {
    Logger.error(throwable, "interaction with the browser component has failed.");

    // If the user confirms, the show-on-update preference is turned off and saved at once. From
    // then on shouldShowWhatsNew returns false.
    if (MessageDialogs.confirmOkCancel(
        getShell(),
        "What's new Page Error",
        "An error has been encountered in attempting to display the What's new Page. If this error happens repeatedly, "
            + "you may wish to disable the Show What's new tab by deselecting the \"Show What's new tab after updating "
            + AppInfo.getName()
            + "\" option in the 'Online' tab in Preferences.\n\n"
            + "Would you like to disable the \"Show What's new tab after updating "
            + AppInfo.getName()
            + "\" option now?")) {

      AppProperties.getInstance().setShowWhatsNewPageOnUpdate(false);
      AppProperties.getInstance().saveProperties();
    }
  }

  public WhatsNewTabFactory newPageLayout() {
    return new WhatsNewTabFactory();
  }

  @Override
  public AppState captureState() {
    // The captured state is a new tab factory; it carries no page content.
    return newPageLayout();
  }
}
