/*
 * Shows the quickstart page in an SWT Browser. The constructor loads an HTML template from
 * resources, substitutes theme styles and a script library into it, and registers the
 * executeOnLoad callback. The page is then filled by short script strings that the append methods
 * build, one call per page section, from license, edition, progress and recent-connection data.
 * These scripts reach the page only through runScript, which checks for disposal and queues them
 * on the UI thread. isPageLoaded guards every push by looking for the callback call in the page
 * text, and refresh resends every section.
 */
package t3.eldanex.gui.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Month;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.certificates.AccountLicense;
import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppController;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Platform2;
import t3.utils.events.ProgressTracker;
import app.utils.connman.Connection4;
import t3.utils.datefilter.StringEscaper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A tab containing an index page to help new users get started.
 */
@SuppressWarnings("nls")
public final class QuickstartTab extends WelcomeTabBase {

    private static final String WEB_TAB_TYPE = "WelcomeTabWeb";
    /**
     * Created once in the constructor. Each later use checks it with isWidgetDisposedOrNull,
     * because it can be disposed with the tab while UI-thread tasks are still queued.
     */
    final Browser browser;
    /**
     * Sent as the first argument of updateRecentConnection. onHidden and onShown flip it, but the
     * page only sees the new value in the next script that includes the recent list.
     */
    private boolean recentEnabled = true;

    /**
     * Builds the tab and activates it before returning it. Construction errors propagate to the
     * caller.
     */
    public static QuickstartTab create(Composite parent) {
        QuickstartTab tab = new QuickstartTab(parent);
        tab.activate();
        return tab;
    }

    /**
     * Used when restoring from saved state. The config is ignored and the parent comes from the
     * "parent" property, which must hold a Composite or the cast throws.
     */
    QuickstartTab(WebWelcomeTabConfig state, KeyValues properties) {
        this((Composite) properties.get("parent"));
    }

    private QuickstartTab(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setBackground(Theme.resolveColorFrom("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        // Load a new Browser component. If this fails, make sure we dispose Quickstart and re-throw the exception,
        // so that WelcomeTabFactory can revert to a BasicWelcomeTab
        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser");
            dispose();
            throw e;
        }

        if (ThemeSettings.instance.isThemeApplied()) {
            // Hide component upon initialization; it is shown again once a script has been run
            browser.setVisible(false);
        }

        // On Windows, toggle the Browser control's visibility around resizes
        if (Platform2.isWindows()) {
            addControlListener(new HideOnResizeListener(this));
            browser.addControlListener(new ShowOnResizeListener(this));
        }

        // Setup the browser
        browser.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // The template's own script and every string sent through runScript depend on script
        // support being on.
        browser.setJavascriptEnabled(true);
        browser.addMenuDetectListener(e -> {
            // Disable the default context menu in Browser
            e.doit = false;
        });

        // No reference is kept because constructing the BrowserFunction installs it on the
        // browser. It is registered before loadPage so the callback is present when the template
        // calls it.
        new ExecuteOnLoadFunction(this, browser, "executeOnLoad");
        browser.addLocationListener(new BrowserLocationListener(this));

        // Load the html file from the resources
        loadPage();
    }

    /**
     * Opens a link to a web site from the quickstart page.
     */
    final void openLink(final String url) {
        // Hands the URL to the operating system's default handler, and any failure is logged and
        // swallowed.
        try {
            Program.launch(url);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the quickstart page.");
        }
    }

    public AppController getConnectionManager() {
        // appendRecentConnections skips its section entirely when this returns null.
        return AppWindow.getInstance().getConnectionManager();
    }

    /**
     * Sets the text defining the HTML page.
     */
    private void loadPage() {
        // Any exception while reading or substituting is logged and leaves the browser text unset.
        // The marker check in isPageLoaded then fails, and no update script is pushed.
        try (InputStream is = QuickstartTab.class.getResourceAsStream("/t3/eldanex/quickstart/index.html")) {
            final String html = IOUtils.toString(is, StandardCharsets.UTF_8);
            final Map<String, String> data = new HashMap<>();
            data.put("STYLING", ThemeSettings.instance.getQuickstartCss());
            data.put("OS_STYLING", loadOsStyles());
            data.put("JQUERY", loadJquery());

            // Only names between double braces are replaced: STYLING, OS_STYLING and JQUERY.
            // StringSubstitutor leaves a placeholder with an unknown name as written.
            String htmlReplaced = StringSubstitutor.replace(html, data, "{{", "}}");
            if (!SwtUtils.isWidgetDisposedOrNull(browser)) {
                browser.setText(htmlReplaced);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize quickstart page.");
        }
    }

    /**
     * Read on every page load and inlined into the template, so the page needs no separate script
     * file.
     */
    private String loadJquery() throws IOException {
        try (InputStream jqueryStream = QuickstartTab.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
            return IOUtils.toString(jqueryStream, StandardCharsets.UTF_8);
        }
    }

    private String loadOsStyles() throws IOException {
        // Only the native theme gets platform styles, either the macOS sheet or the default one.
        // Other themes get an empty string, which erases the OS_STYLING placeholder.
        if (ThemeSettings.instance.isNativeTheme()) {
            String path = Platform2.isMac() ? "/t3/eldanex/quickstart/styles/os-style-mac.css"
                    : "/t3/eldanex/quickstart/styles/os-style-default.css";
            try (InputStream osStyleStream = QuickstartTab.class.getResourceAsStream(path)) {
                return IOUtils.toString(osStyleStream, StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /**
     * Checks on the UI thread whether the page defining executeOnLoad has been loaded.
     */
    final boolean isPageLoaded() {
        // Can be called from any thread. Disposal is checked first, then the page text is read
        // inside syncExec, which blocks until the UI thread has run the check.
        if (isDisposed()) {
            return false;
        }

        final Display display = getDisplay();
        if (display.isDisposed()) {
            return false;
        }

        // A lambda cannot assign a local variable, so this holder carries the result out. It stays
        // false if the browser is gone or reading fails.
        final AtomicBoolean isLoaded = new AtomicBoolean(false);
        display.syncExec(() -> {
            try {
                if (SwtUtils.isWidgetDisposedOrNull(browser)) {
                    return;
                }
                String pageText = browser.getText();
                // The template's call to executeOnLoad serves as the marker, so an empty page or
                // any text without that call counts as not loaded.
                if (StringUtils.isNotEmpty(pageText) && pageText.contains("executeOnLoad();")) {
                    isLoaded.set(true);
                }
            } catch (Exception e) {
                // Reading errors go to handleBrowserError. Because this runs inside syncExec, any
                // dialog it shows opens on the UI thread while the calling thread waits.
                handleBrowserError(e);
            }
        });

        return isLoaded.get();
    }

    /**
     * Every update reaches the page here. The script is queued with asyncExec, so the caller never
     * waits, and several calls run in the order they were queued.
     */
    final void runScript(String script) {
        if (isDisposed()) {
            return;
        }

        final Display display = getDisplay();
        if (display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            try {
                // Checked again inside the task, because the browser can be disposed between
                // queueing and running.
                if (SwtUtils.isWidgetDisposedOrNull(browser)) {
                    return;
                }
                // The return value is ignored. A script error raises an exception, which goes to
                // handleBrowserError.
                browser.evaluate(script);
                if (ThemeSettings.instance.isThemeApplied()) {
                    // Reset the browser visibility, set in the constructor
                    browser.setVisible(true);
                }
            } catch (Exception e) {
                handleBrowserError(e);
            }
        });
    }

    /**
     * Resends the sections that depend on license and edition. Recent connections and achievements
     * have their own pushes, and refresh sends all three.
     */
    private void pushFullUpdate() {
        final StringBuilder builder = new StringBuilder();
        appendTitle(builder);
        appendSubtitle(builder);
        appendLicenseSection(builder);
        appendHighlights(builder);
        runScript(builder.toString());
    }

    /**
     * Used after the recent list is cleared, so only that section is redrawn.
     */
    private void pushRecentConnections() {
        final StringBuilder builder = new StringBuilder();
        appendRecentConnections(builder);
        runScript(builder.toString());
    }

    /**
     * The subtitle is resent with the achievement list because both show the same completed count.
     */
    private void pushAchievements() {
        final StringBuilder builder = new StringBuilder();
        appendAchievements(builder);
        appendSubtitle(builder);
        runScript(builder.toString());
    }

    /**
     * Always lists two fixed entries, and adds an announcement only before a fixed cutoff date.
     * The array keeps a trailing comma after its last object, which JavaScript array literals
     * accept.
     */
    final void appendHighlights(StringBuilder builder) {
        final StringBuilder sb = new StringBuilder();
        sb.append("updateHighlights(true,[")
                .append("{ type: \"video\", thumbnail: \"https://url.doculens.example/quickstart-video-starthere-vimeo-thumbnail\", " +
                        "url: \"https://url.doculens.example/quickstart-video-starthere-vimeo\", text: \"Getting Started\" },")
                .append("{ type: \"action\", url: \"https://doculens.example/knowledge-base/?utm_medium=quickstarttab&utm_campaign=inapp\", text: \"Browse our Knowledge Base\" },");

        // Checked against the local date each time the script is built, so the announcement
        // disappears on the first build after the cutoff without a restart.
        if (LocalDate.now().isBefore(LocalDate.of(2024, Month.SEPTEMBER, 1))) {
            AccountDetails accountDetails = LicenseRegistry.getAccountDetails();
            License license = AppInfo.getLicense();
            // The link carries the account email, or "NA" when there are no account details. It
            // also carries "Trial" for trial licenses or the edition's display name otherwise.
            String url = "https://survey.doculens.example/to/FORM_ID#email="
                    + (accountDetails != null ? accountDetails.getEmail() : "NA")
                    + "&edition="
                    + (license.isTrialOnly() ? "Trial" : license.getEdition().displayString());
            String text = "Take our DocuLens Customer Survey for a chance to win earbud headphones";
            sb.append("{ type: \"announcement\", url: \"" + url + "\", text: \"" + text + "\" },");
        }
        sb.append("]);");
        builder.append(sb);
    }

    /**
     * Builds one updatePageText call from the edition name plus a suffix. Trial licenses get the
     * full-trial suffix, other non-free editions get their display name, and the free edition gets
     * nothing. An account license's company name is added after a comma.
     */
    final void appendTitle(StringBuilder builder) {
        final StringBuilder sb = new StringBuilder();
        sb.append("updatePageText('page-title', true, 'Welcome to ")
                .append(AppInfo.getEditionName())
                .append(" ");

        if (AppInfo.getLicense().isTrialOnly()) {
            sb.append(" - Full Product Trial");
        } else if (AppInfo.getLicense().getEdition() != Edition.FREE) {
            sb.append(" " + AppInfo.getLicense().getEdition().displayString());
        }

        final License license = AppInfo.getLicense();
        if (license instanceof AccountLicense) {
            AccountLicense accountLicense = (AccountLicense) license;
            // The company name is ECMAScript-escaped because it sits inside the single-quoted
            // argument, where a quote would otherwise end the string.
            if (accountLicense.getCompanyName() != null) {
                sb.append(", ").append(StringEscapeUtils.escapeEcmaScript(accountLicense.getCompanyName()));
            }
        }
        sb.append("');");
        builder.append(sb);
    }

    /**
     * Restricted licenses hide both subtitle elements. Otherwise the count is the completed
     * achievements that belong to the edition's set, shown against that set's size.
     */
    final void appendSubtitle(final StringBuilder builder) {
        final StringBuilder sb = new StringBuilder();
        if (isLicenseRestricted()) {
            sb.append("updatePageText('page-subtitle', false, '');");
            sb.append("updatePageText('page-subtitle-learnmore', false, 'Learn more');");
            builder.append(sb);
            return;
        }

        // Copied so that the retainAll below changes only this copy and not the tracker's set.
        final Set<AchievementType> completeAchievements = new HashSet<>(ProgressTracker.INSTANCE.getProgress());
        final Set<AchievementType> possibleAchievements;
        if (AppInfo.getLicense().isTrialOnly()) {
            possibleAchievements = TelemetryEventMap.coreActions;
        } else {
            // default shares the FREE branch, so an edition not listed here gets an empty set and
            // reads 0 out of 0.
            switch (AppInfo.getLicense().getEdition()) {
                /* No achievements for the remaining editions. */
                default:
                case FREE:
                    possibleAchievements = new HashSet<>();
                    break;
                case CORE:
                    possibleAchievements = TelemetryEventMap.extendedActions;
                    break;
                case PRO:
                case PROFESSIONAL:
                    possibleAchievements = TelemetryEventMap.trackedActions;
                    break;
                case ENTERPRISE:
                    possibleAchievements = TelemetryEventMap.reportedActions;
                    break;
            }
        }

        // Only count progress on achievements available to the current edition.
        completeAchievements.retainAll(possibleAchievements);

        // For example, if progress holds four types and two of them are in an edition set of
        // eight, the page reads "2 essential features out of 8".
        final int achievementsCompleted = completeAchievements.size();
        final int achievementsTotal = possibleAchievements.size();

        sb.append("updatePageText('page-subtitle', true, 'You have explored <strong>").append(achievementsCompleted)
                .append(" essential features out of ").append(achievementsTotal).append(".</strong>');");
        sb.append("updatePageText('page-subtitle-learnmore', true, 'Learn more');");

        sb.append("updatePageText('achievements-title', true, 'Discover the most useful DocuLens features');");
        sb.append("updatePageText('achievements-description', true, 'You have explored <strong>").append(achievementsCompleted)
                .append(" essential features out of ").append(achievementsTotal).append(".</strong>")
                .append(" Keep using DocuLens to become an expert.');");

        builder.append(sb);
    }

    /**
     * Fills the primary list from the edition's set, marking each entry complete when the progress
     * set contains it, and adds an other list for editions that have one. Restricted licenses get
     * both lists and the progress bar hidden.
     */
    final void appendAchievements(final StringBuilder builder) {
        final StringBuilder sb = new StringBuilder();
        if (isLicenseRestricted()) {
            sb.append("updateAchievements( false," + "'achievements-primary',[] );");
            sb.append("updateAchievements( false," + "'achievements-other',[] );");
            sb.append("updatePageProgress(false, countCompleteAchievementsPercentage());");
            builder.append(sb);
            return;
        }

        // Starts empty, so FREE and any unlisted edition send an empty primary list. Otherwise it
        // is replaced by an edition set from TelemetryEventMap, which is only read here.
        Set<AchievementType> primaryAchievements = new HashSet<>();
        // Set only for CORE, PRO and PROFESSIONAL. Null for every other case, which sends a
        // hidden, empty other list.
        Set<AchievementType> otherAchievements = null;
        if (AppInfo.getLicense().isTrialOnly()) {
            primaryAchievements = TelemetryEventMap.coreActions;
        } else {
            switch (AppInfo.getLicense().getEdition()) {
                case CORE:
                    primaryAchievements = TelemetryEventMap.extendedActions;
                    otherAchievements = TelemetryEventMap.trackedActions;
                    break;
                case FREE:
                    // No achievements for the free edition.
                    break;
                case PRO:
                case PROFESSIONAL:
                    primaryAchievements = TelemetryEventMap.trackedActions;
                    otherAchievements = TelemetryEventMap.reportedActions;
                    break;
                case ENTERPRISE:
                    primaryAchievements = TelemetryEventMap.reportedActions;
                    break;
            }
        }

        final Set<AchievementType> completeAchievements = ProgressTracker.INSTANCE.getProgress();

        sb.append("updateAchievements( true," + "'achievements-primary',[");
        for (AchievementType ach : primaryAchievements) {
            sb.append("{ title:\"").append(ach.getTitle())
                    .append("\", description: \"").append(ach.getDescription())
                    .append("\", complete: ").append(completeAchievements.contains(ach)).append(" },");
        }
        sb.append("] );");
        if (otherAchievements != null) {
            appendOtherAchievements(primaryAchievements, otherAchievements, sb, completeAchievements);
        } else {
            sb.append("updateAchievements( false," + "'achievements-other',[] );");
        }
        builder.append(sb);
        // Added after both lists, so the page's own percentage function works on the entries just
        // sent.
        builder.append("updatePageProgress(true, countCompleteAchievementsPercentage());");
    }

    /**
     * Lists only the entries of the other set that are not already primary. When none remain, the
     * description is hidden but a visible, empty list is still sent.
     */
    private static void appendOtherAchievements(Set<AchievementType> primaryAchievements, Set<AchievementType> otherAchievements, StringBuilder sb, Set<AchievementType> completeAchievements) {
        // Collected into a new set, so iteration order, and with it which entries are drawn, does
        // not follow the enum order.
        final Set<AchievementType> uniqueAchievements = otherAchievements.stream()
                .filter(ach -> !primaryAchievements.contains(ach))
                .collect(Collectors.toSet());

        if (!uniqueAchievements.isEmpty()) {
            sb.append("updatePageText('achievements-other-description',true,'"
                    + "Explore all the DocuLens essential features and unlock new ways to become an expert:"
                    + "');");
        } else {
            sb.append("updatePageText('achievements-other-description',false,'');");
        }

        sb.append("updateAchievements( true," + "'achievements-other',[");
        int drawCount = 3;
        for (AchievementType ach : uniqueAchievements) {
            if (--drawCount == 0) {
                break;
            }
            sb.append("{ title:\"").append(ach.getTitle())
                    .append("\", description: \"").append(ach.getDescription())
                    .append("\", complete: ").append(completeAchievements.contains(ach)).append(" },");
        }
        sb.append("] );");
    }

    /**
     * Restricted means a license whose isRobo is true, or a non-commercial license that is not a
     * trial. For example, a non-commercial trial that is not isRobo passes the outer test and
     * returns false. A commercial isRobo license skips the inner return and ends up true.
     */
    private static boolean isLicenseRestricted() {
        if (!AppInfo.getLicense().isNonCommercial() || AppInfo.getLicense().isTrialOnly()) {
            if (!AppInfo.getLicense().isRobo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Emits nothing at all when there is no connection manager, so no updateRecentConnection call
     * is made.
     */
    final void appendRecentConnections(final StringBuilder builder) {
        if (getConnectionManager() == null) {
            return;
        }
        final Collection<Connection4> recents = getConnectionManager().getRecentConnections();
        final StringBuilder sb = new StringBuilder();

        sb.append("updateRecentConnection(");
        sb.append(recentEnabled).append(",[");
        // A null collection still produces a call with an empty list.
        if (recents != null) {
            for (Connection4 c : recents) {
                final String unescapedName = StringEscaper.WHITESPACE_ESCAPER.escape(c.getDescription());
                final String unescapedDate = StringEscaper.WHITESPACE_ESCAPER.escape(c.describeLastAccessed());
                // The name goes through the whitespace escaper and then through HTML and
                // ECMAScript escaping, because it lands in a single-quoted script string that
                // carries markup.
                final String name = escapeForPage(unescapedName);
                final String date = StringEscapeUtils.escapeHtml4(unescapedDate);
                final Color color = c.getAppearance().getColor();
                // A connection without a colour sends "default". Otherwise, for example, red 255,
                // green 128 and blue 0 give rgb(255,128,0).
                final String colorStr = color == null ? "default" : "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
                sb.append(String.format("{guid:'%s', description:'%s', color: '%s', date: '%s', readonly: '%s'},", c.getId().toString(), name, colorStr, date, c.isReadOnly()));
            }

            // Get rid of the final ','
            if (!recents.isEmpty()) {
                // For two connections the text is "[{...},{...}," and dropping one character
                // leaves "[{...},{...}". With no connections there is no comma, so the check keeps
                // the "[".
                sb.setLength(sb.length() - 1);
            }
        }
        sb.append("]);");
        builder.append(sb);
    }

    /**
     * Chooses one of four layouts: upgrade links for non-commercial or trial licenses, details for
     * account licenses, a single-column page with highlights and progress hidden for isRobo
     * licenses, and a renewal note for any other license. This section is added after the title
     * and subtitle, so the isRobo texts replace theirs.
     */
    final void appendLicenseSection(final StringBuilder builder) {
        final AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
        // Always true, so every branch that sends it shows the manage links.
        final boolean canManage = true;
        final StringBuilder sb = new StringBuilder();
        if (AppInfo.getLicense().isNonCommercial() || AppInfo.getLicense().isTrialOnly()) {
            sb.append("updatePageText('mylicense-description', true, "
                    + "'Manage your license, or upgrade to a commercial license to unlock the tools to get more done.');");
            sb.append("updateMyLicense(").append(canManage).append(", [")
                    .append(renderLink("three://license/manager", "Manage my license"))
                    .append(", ")
                    .append(renderLink("https://doculens.example/compare/?&utm_medium=quickstarttab&utm_campaign=inapp", "Compare editions"))
                    .append(", ")
                    .append(renderLink("https://doculens.example/buy/?&utm_medium=quickstarttab&utm_campaign=inapp", "Buy a license"))
                    .append("]);");
        } else {
            // Reached only for commercial licenses that are not trials.
            final License license = AppInfo.getLicense();
            if (license instanceof AccountLicense) {
                AccountLicense accountLicense = (AccountLicense) license;
                sb.append("updatePageText('mylicense-description', true,'");
                // License ID and email go through escapeForPage because they sit in single-quoted
                // HTML text. The expiry date is appended through its own toString.
                if (StringUtils.isNotEmpty(accountLicense.getLicenseId())) {
                    sb.append("<p><strong>License ID: ").append(escapeForPage(accountLicense.getLicenseId())).append("</strong></p>");
                }
                if ((accountDetails != null) && StringUtils.isNotEmpty(accountDetails.getEmail())) {
                    sb.append("<p>Email address: ").append(escapeForPage(accountDetails.getEmail())).append("</p>");
                }
                if (accountLicense.getValidUntil() != null) {
                    sb.append("<p>Expiry date: ").append(accountLicense.getValidUntil()).append("</p>");
                }
                sb.append("');");
                sb.append("updateMyLicense(").append(canManage).append(", [")
                        .append(renderLink("three://license/manager", "Manage my license"))
                        .append("]);");
            } else if (AppInfo.getLicense().isRobo()) {
                // No promotional content in the Community Edition
                sb.append("setSingleColumn(true);")
                        .append("updateHighlights(false);")
                        .append("updateMyLicense(false);")
                        .append("updatePageProgress(false);")
                        .append("updatePageText('page-title', true, 'Welcome to <br> DocuLens Community Edition');")
                        .append("updatePageText('page-subtitle', false);")
                        .append("updatePageText('page-subtitle-learnmore', false);")
                ;
            } else {
                sb.append("updatePageText('mylicense-description', true, "
                        + "'Manage or renew your existing legacy license.');");
                sb.append("updateMyLicense(").append(canManage).append(", [")
                        .append(renderLink("three://license/manager", "Manage my license"))
                        .append("]);");
            }
        }

        builder.append(sb);
    }

    /**
     * Escapes a value for use as HTML inside a single-quoted script string.
     */
    private static String escapeForPage(String value) {
        // HTML escaping runs first so the ECMAScript pass also covers its output. For example,
        // O'Neil & Co becomes O'Neil &amp; Co, then O\'Neil &amp; Co.
        return StringEscapeUtils.escapeEcmaScript(StringEscapeUtils.escapeHtml4(value));
    }

    /**
     * Builds a script object literal by plain concatenation. Every URL and name passed in by this
     * class is a fixed string with no single quote.
     */
    private String renderLink(String url, String name) {
        return "{ type: 'link', url: '" + url + "', text: '" + name + "' }";
    }

    /**
     * Called from the UI-thread tasks in isPageLoaded and runScript. Outside macOS it asks whether
     * to turn off the welcome page. On OK the preference is cleared and saved, so
     * WelcomeTabFactory returns the basic tab from then on.
     */
    private void handleBrowserError(Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");

        if (Platform2.isMac()) {
            // No error dialog on Mac.
            return;
        }

        final boolean disableQuickstart = MessageDialogs.confirmOkCancel(
                getShell(),
                "Quickstart Page Error",
                "An error has been encountered in attempting to display the Quickstart Page. If this error happens repeatedly, you may wish to disable the " +
                        "Quickstart Page by deselecting the \"Show 'Quickstart' page when " + AppInfo.getName() + " starts\" option in the 'Online' tab in Preferences." +
                        "\n\n" +
                        "Would you like to disable the \"Show 'Quickstart' page when " + AppInfo.getName() + " starts\" option now?"
        );

        if (disableQuickstart) {
            AppProperties.getInstance().setWelcomePageEnabled(false);
            AppProperties.getInstance().saveProperties();
        }
    }

    /**
     * The action is one of three keywords or else a connection id. "manager" and "new" open the
     * connect prompt with and without the true argument. "clear" empties the recent list and
     * redraws only that section. Anything else is treated as a UUID.
     */
    final void handleAction(final String action) {
        switch (action) {
            case "manager":
                SwtUtils.runIfNotPending(this, () -> {
                    getConnectionManager().connectPrompted(true);
                });
                break;
            case "new":
                SwtUtils.runIfNotPending(this, () -> {
                    getConnectionManager().connectPrompted();
                });
                break;
            case "clear":
                getConnectionManager().clearRecentConnections();
                pushRecentConnections();
                break;
            default:
                // Indicates that the user wishes to connect.
                try {
                    TelemetryLogger.INSTANCE.logOpenedConnectionFromQuickstartPage();
                    // A string that is not a UUID makes fromString throw IllegalArgumentException,
                    // which is logged and otherwise ignored.
                    getConnectionManager().connectById(UUID.fromString(action), true);
                } catch (IllegalArgumentException ex) {
                    Logger.error(ex, "Failed to parse the connection target.");
                }
                break;
        }
    }

    /**
     * Only "manager" is acted on, and it opens preferences at the profile and license category.
     * Any other value is ignored.
     */
    final void handleManagerAction(final String action) {
        if (action.equals("manager")) {
            SwtUtils.runIfNotPending(this, () -> {
                DialogLauncher.showPreferences(getShell(), SettingsCategory2.PROFILE_AND_LICENSE);
            });
        }
    }

    @Override
    public void onHidden() {
        recentEnabled = false;
    }

    @Override
    public void onShown() {
        recentEnabled = true;
    }

    @Override
    public void refresh() {
        // Nothing is sent until the template has loaded. The three pushes queue separate scripts
        // that run in this order, and the subtitle is sent twice: once in the full update and once
        // with the achievements.
        if (!isPageLoaded()) {
            return;
        }
        pushFullUpdate();
        pushRecentConnections();
        pushAchievements();
    }

    @Override
    public boolean setFocus() {
        // Focus moves on to the browser while it still exists, and true is returned either way.
        super.setFocus();
        if (!SwtUtils.isWidgetDisposedOrNull(browser)) {
            browser.setFocus();
        }
        return true;
    }

    @Override
    public AppState captureState() {
        // The saved state is a fresh config with no values, so it carries nothing but its type.
        return createConfig();
    }

    public WebWelcomeTabConfig createConfig() {
        return new WebWelcomeTabConfig();
    }
}
