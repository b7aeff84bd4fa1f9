/*
 * Hosts an embedded browser that shows a bundled tutorial page and feeds it this tutorial's title,
 * subtitle, video, steps, origin and checkbox state as small script calls. The constructor copies
 * the values from a TutorialBuilder, creates the browser, adds BrowserLocationListener and, on
 * Windows, the resize listeners, then loads the page. Pages the browser navigates to come back
 * through handleTutorialLink or openExternalLink. dontShowAgain is the only state that changes
 * after construction, and it is written back through the TutorialType when the tab is disposed.
 */
package t3.utils.dbops;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.gui.Lifecycle;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.Theme;
import app.utils.state.AppState;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class TutorialTab extends BaseComposite implements Lifecycle {

  /**
   * Package-visible so ResizeHideListener and ResizeShowListener can toggle its visibility.
   */
  final Browser browser;

    private final t3.utils.dbops.TutorialType tutorial;
    private final String title;
    private final String subtitle;
    private final String video;
    private final List<TutorialStep> steps;
    private final String origin;
    /**
     * Starts true, so a tab closed without the page reporting its checkbox is saved as dismissed;
     * handleTutorialLink can set it to false.
     */
    private boolean dontShowAgain = true;

  public WebTutorialTabDescriptor createDescriptor() {
    return new WebTutorialTabDescriptor();
  }

  public static t3.utils.dbops.TutorialBuilder create(Composite parent, t3.utils.dbops.TutorialType tutorial, String title) {
    return new t3.utils.dbops.TutorialBuilder(parent, tutorial, title);
  }

  /**
   * Builder values are copied once, but the steps list is the builder's own list object.
   */
  TutorialTab(TutorialBuilder builder) {
    super(builder.parent, SWT.NONE);

    this.tutorial = builder.tutorial;
    this.title = builder.title;
    this.subtitle = builder.subtitle;
    this.video = builder.video;
    this.steps = builder.steps;
    this.origin = builder.origin;

    this.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    this.setBackground(Theme.resolveColorFrom("quickstart-background",
        getDisplay().getSystemColor(SWT.COLOR_WHITE))
    );

    // If the platform cannot create a browser, this composite is disposed and the SWTError is
    // rethrown, so the caller gets the error instead of a half-built tab.
    try {
      browser = new Browser(this, SWT.NONE);
    } catch (SWTError err) {
      Logger.error(err, "Failed to initialize the Browser");

      // need to dispose this component since it's not usable if the Browser is not available
      this.dispose();
      throw err;
    }

    // Prevent unexpected visibility of default white screen before initial page load finishes
    if (ThemeSettings.instance.isDarkTheme()) {
      // In a dark theme the browser stays hidden until executeScript first evaluates a script and
      // shows it.
      browser.setVisible(false);
    }

    // On Windows, hide the browser when the tab is resized and show it again once the browser is resized
    if (Platform2.isWindows()) {
      // Resizing the tab hides the browser, and the browser's own resize event shows it again.
      this.addControlListener(new ResizeHideListener(this));
      browser.addControlListener(new ResizeShowListener(this));
    }

    browser.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
    browser.setJavascriptEnabled(true);

    // Disable platform specific custom menu
    browser.addMenuDetectListener(event -> event.doit = false);

    // Created with the name executeOnLoad; executeScript only evaluates once the loaded page text
    // contains executeOnLoad();.
    new TutorialLoadFunction(this, browser, "executeOnLoad");

    // Added before setText, so navigations away from the loaded page go through the listener from
    // the start.
    browser.addLocationListener(new BrowserLocationListener(this));
    initBrowserPage();

    // Saves the current flag through the enum constant whenever this composite is disposed,
    // whether it was closed from the page or elsewhere.
    addDisposeListener(e -> tutorial.saveTutorialDontShowAgain(dontShowAgain));
  }

  /**
   * Any failure, including a missing resource that yields a null stream, is caught and logged,
   * which leaves the browser without a page.
   */
  private void initBrowserPage() {
    try (InputStream inputStream = TutorialTab.class
        .getResourceAsStream("/t3/eldanex" + "/3ttutorial/index.html")) {

      String html = IOUtils.toString(inputStream, StandardCharsets.UTF_8);

      Map<String, String> properties = new HashMap<>();

      properties.put("STYLING", ThemeSettings.instance.getTutorialCss());

      properties.put("JQUERY", loadJquery());
      // Placeholders use double braces, so {{STYLING}} becomes the theme's tutorial CSS and
      // {{JQUERY}} becomes the bundled script, while any other {{...}} is left as it is.
      html = StringSubstitutor.replace(html, properties, "{{", "}}");

      if (!SwtUtils.isWidgetDisposedOrNull(browser)) {
        browser.setText(html);
      }
    } catch (Exception err) {
      Logger.error(err, "Unable to initialize tutorial page.");
    }
  }

  /**
   * Hands the URL to the operating system's default handler and only logs a failure; the location
   * listener has already cancelled the in-browser navigation.
   */
  final void openExternalLink(String url) {
    try {
      Program.launch(url);
    } catch (Exception ex) {
      Logger.error(ex, "Failed to open a link from the tutorial page.");
    }
  }

  private void logBrowserError(Throwable err) {
    Logger.error(err, "interaction with the browser component has failed.");
  }

  private String loadJquery() throws IOException {
    try (InputStream inputStream = TutorialTab.class
        .getResourceAsStream("/t3/eldanex/quickstart" + "/scripts/jquery.js")) {
      return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    }
  }

  /**
   * Returns at once if the tab or the display is disposed. Otherwise the script runs later on the
   * UI thread, where the browser is checked again because it may have been disposed in between.
   */
  final void executeScript(String script) {
    if (isDisposed()) {
      return;
    }

    Display display = getDisplay();
    if (display.isDisposed()) {
      return;
    }

    display.asyncExec(
        () -> {
          try {
            if (SwtUtils.isWidgetDisposedOrNull(browser)) {
              return;
            }
            // A script that arrives before the page text contains executeOnLoad(); is dropped, not
            // queued.
            if (StringUtils.isNotEmpty(browser.getText()) && browser.getText()
                .contains("executeOnLoad();")) {
              browser.evaluate(script);

              // If in dark mode, the visibility of the browser component is always hidden and
              // will be made visible here when this executeScript method has fired.
              if (ThemeSettings.instance.isDarkTheme()) {
                browser.setVisible(true);
              }
            }
          } catch (Exception err) {
            logBrowserError(err);
          }
        }
    );
  }

  /**
   * Each append method writes one script call into the builder. Values go between single quotes
   * without escaping, so they must not contain a plain apostrophe, and null becomes empty; for
   * example, origin reschema adds setTutorialOrigin('reschema');.
   */
  final void appendOrigin(StringBuilder builder) {
    builder.append("setTutorialOrigin(" + "'" + Strings.nullToEmpty(origin) + "'" + ");");
  }

  final void appendTitle(StringBuilder builder) {
    builder.append("updateTitle(" + "'" + Strings.nullToEmpty(title) + "'" + ");");
  }

  final void appendSubtitle(StringBuilder builder) {
    builder.append("updateSubtitle(" + "'" + Strings.nullToEmpty(subtitle) + "'" + ");");
  }

  final void appendVideo(StringBuilder builder) {
    // The video goes into a single-quoted script literal like the other values. An empty or null
    // value yields updateTutorialVideo(); with no argument.
    builder.append("updateTutorialVideo(" + (Strings.isNullOrEmpty(video) ? "" : "'" + video + "'") + ");");
  }

  /**
   * Two steps A/B and C/D give updateSteps([{title:'A', text:'B'},{title:'C', text:'D'}]);, and no
   * steps give updateSteps([]);.
   */
  final void appendSteps(StringBuilder builder) {
    StringBuilder stepsBlock = new StringBuilder("updateSteps([");
    stepsBlock.append(steps.stream().map(step ->
        "{" + "title:'" + step.getTitle() + "', " + "text:'" + step.getDescription() + "'}")
        .collect(Collectors.joining(",")));
    stepsBlock.append("]);");
    builder.append(stepsBlock.toString());
  }

  final void appendButtonText(StringBuilder builder) {
    builder.append("updateButtonText(" + "'" + "Close" + "'" + ");");
  }

  /**
   * With the default flag this writes updateCheckbox(true);, so the page checkbox starts checked.
   */
  final void appendCheckbox(StringBuilder builder) {
    builder.append(checkboxScript(dontShowAgain));
  }

  private String checkboxScript(boolean value) {
    return "updateCheckbox(" + value + ");";
  }

  final void handleTutorialLink(String link) {
    if ("getstarted".equals(link)) {
      close(true);
    } else {
      String[] parts = link.split("\\?");
      String key = parts[0];
      String value = parts[1].substring(parts[1].lastIndexOf("=") + 1);
      boolean boolValue = Boolean.parseBoolean(value);

      if ("dont-show-again".equals(key)) {
        this.dontShowAgain = boolValue;
      }
    }
  }

  /**
   * Passes focus on to the browser while it is alive, and returns true in every case.
   */
  @Override
  public boolean setFocus() {
    super.setFocus();

    if (!SwtUtils.isWidgetDisposedOrNull(browser)) {
      browser.setFocus();
    }

    return true;
  }

  public static TutorialStep createStep(String title, String description) {
    return new TutorialStep(title, description);
  }

  /**
   * force is not read; the tab is closed by disposing it through its enum constant, and the method
   * returns true.
   */
  @Override
  public boolean close(boolean force) {
    tutorial.dispose();
    return true;
  }

  @Override
  public boolean canClose() {
    return false;
  }

  /**
   * The descriptor is built without arguments; restoring it picks the tutorial from the tab item's
   * text.
   */
  @Override
  public AppState captureState() {
    return createDescriptor();
  }

}
