/*
 * Builds and drives a scrolling preferences page for network proxy settings. It covers a global
 * proxy (protocol, host, port), a separate mode and Basic credentials for License Manager, AI
 * Helper and Team Sharing traffic, and enterprise single sign-on. Widgets are created once in
 * createContent and loaded from the ProxySettings and AppProperties singletons by refresh. They
 * are validated by getHelpInfo and written back by saveSettings, which onShow, checkSso and
 * testConnectivity all call. With the ROBO feature flag on, only the global proxy block is built,
 * and refresh, saveSettings and setErrorVisible skip the other widgets on that flag. The two check
 * actions run a network call off the UI thread behind a modal Cancel dialog and post their outcome
 * back to the UI.
 */
package t3.utils.gui.settings;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.common.auth.proxy.ConnectionSettings;
import t3.common.auth.proxy.ProxyMode;
import t3.common.licensing.client.LicenseApiClient;
import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.FeatureFlags;
import app.utils.FutureUtils;
import app.utils.Platform2;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.gui.dialogs.ButtonLabelMessageDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.ConnectivityFailureDialog;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.gui.proxy.NotificationAction;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.proxy.OptionRow;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.icons.LightIconSet;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.proxy.ProxyParameters;
import t3.utils.proxy.ProxyProtocol;
import app.utils.settings.AppProperties;
import t3.utils.settings.ProxySettings;
import t3.utils.verify.PositiveIntVerifier;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Widget fields stay null until createContent runs; in ROBO mode only protocolCombo, hostText,
 * portText and useProxyCheck among them are ever assigned.
 */
public class ActionPanel extends PreferenceSection {
    private Combo protocolCombo;
    private Text hostText;
    private Text portText;
    private Text usernameText;
    private Text passwordText;
    private Button networkProxyRadio;
    /**
     * An OptionRow rather than an SWT radio, so native radio grouping with networkProxyRadio and
     * systemProxyRadio does not cover it; selectProxyMode keeps all three mutually exclusive by
     * hand.
     */
    private OptionRow directConnectionRadio;
    private Button systemProxyRadio;
    /**
     * Package-private, unlike the other widgets; its selection is the single switch for the global
     * proxy, read by getHelpInfo and saveSettings and mirrored into the protocol, host and port
     * enablement.
     */
    Button useProxyCheck;
    private Button ssoCheck;
    private Text domainText;
    private Button checkValidityButton;
    /**
     * Connectivity-failure banner, hidden by createContent at start and toggled by
     * setErrorVisible.
     */
    private Composite errorComposite;
    /**
     * Kept so setErrorVisible can flip exclude, which makes GridLayout give the hidden banner no
     * space at all instead of an empty gap.
     */
    private GridData errorLayoutData;
    /**
     * Text of the last failed connectivity test, built by testConnectivity from the exception's
     * cause chain and handed to ConnectivityFailureDialog by showErrorDetails; null until a test
     * fails.
     */
    private String errorMessage;

    public ActionPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContent(Composite parent) {
        ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
        scroller.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        // content is the inherited field that getContent and the dialogs use to reach the display
        // and shell.
        content = scroller;
        Composite pageComposite = new Composite(scroller, SWT.NONE);
        pageComposite.setLayout(
                GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(-1, 10).build());
        pageComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        buildProxySection(pageComposite);
        // The tools proxy and SSO blocks exist only when ROBO is off; any code touching their
        // widgets needs the same guard, since those fields stay null otherwise.
        if (!FeatureFlags.ROBO.isEnabled()) {
            addSpacer(pageComposite);
            buildProxyDetails(pageComposite);
            addSpacer(pageComposite);
            buildSsoSection(pageComposite);
        }
        scroller.setContent(pageComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // Minimum height is the page's preferred height, so the vertical bar appears once the
        // viewport is shorter than the page; minimum width follows the page's current width.
        scroller.setMinSize(pageComposite.getSize().x, pageComposite.computeSize(-1, -1).y);
        // Must come after every widget exists: the banner is hidden first, then refresh loads
        // stored values into the controls.
        setErrorVisible(false);
        refresh();
    }

    /**
     * Reloads widget state from the ProxySettings and AppProperties singletons; createContent
     * calls it last.
     */
    @Override
    protected void refresh() {
        ProxySettings settings = ProxySettings.getInstance();
        useProxyCheck.setSelection(settings.isProxyEnabled());
        setProxyFieldsEnabled(useProxyCheck.getSelection());
        if (FeatureFlags.ROBO.isEnabled()) {
            // ROBO mode built no radios, credential fields or SSO widgets, so nothing below may
            // run.
            return;
        }
        // When License Manager traffic has its own config, its stored mode picks direct or system;
        // any other mode matches no case and leaves the three radios as they were.
        if (settings.isUseDifferentProxyConfigForLicenseManager()) {
            switch (settings.getProxyConfigForLicenseManager().getMode()) {
                case NO_PROXY:
                    selectProxyMode(directConnectionRadio);
                    break;
                case SYSTEM:
                    selectProxyMode(systemProxyRadio);
                    break;
                default:
            }
        } else {
            selectProxyMode(networkProxyRadio);
        }
        // selectProxyMode already runs this in the matched cases; this call covers the path where
        // no case matched.
        updateCredentialFields();
        ssoCheck.setSelection(AppProperties.getInstance().isSsoEnabled());
        updateSsoFields();
    }

    @Override
    public void resetToDefaults() {
        refresh();
    }

    @Override
    public NotificationAction getHelpInfo() {
        boolean enabled = useProxyCheck.getSelection();
        ProxyProtocol protocol = ProxyProtocol.fromText(protocolCombo.getText());
        String host = hostText.getText().trim();
        String port = portText.getText().trim();
        // Nothing is checked while the proxy is unchecked, which is why saveSettings parses the
        // port only when enabled.
        if (enabled) {
            if (host.isEmpty()) {
                return new NotificationAction("Network", "Please specify a host name or address.", () -> hostText.setFocus());
            } else if (port.isEmpty()) {
                return new NotificationAction("Network", "Please specify a port number.", () -> portText.setFocus());
            } else if (protocol == ProxyProtocol.NONE) {
                return new NotificationAction("Network", "Please specify a protocol.", () -> protocolCombo.setFocus());
            } else if (!isPortValid()) {
                return new NotificationAction("Network", "Please specify a valid port number.", () -> portText.setFocus());
            }
        }
        return null;
    }

    @Override
    public void onShow() {
        saveSettings(AppProperties.getInstance());
    }

    /**
     * Builds the global proxy block top to bottom: bold header, shell warning notice, use-proxy
     * checkbox with help toolbar, protocol row, then host and port row. Each addItem receives a
     * supplier that creates a widget and returns its visible text paired with that widget.
     */
    private void buildProxySection(@NotNull Composite pageComposite) {
        Composite labelCompo = createHeaderComposite(pageComposite);
        addHeaderLabel(labelCompo);
        Composite paddedComposite = createZeroMarginComposite(labelCompo);
        Composite composite = createPlainComposite(paddedComposite);
        NoticeComposite noticeComposite = new NoticeComposite(composite,
                "Please note that in some cases the HTTP proxy configuration will not enable "
                        + AppInfo.getEditionName()
                        + "'s IntelliShell to connect through the given proxy, "
                        + "since the underlying MongoDB Shell does not support HTTP proxy connections.",
                NotificationLevel.WARNING);
        // The notice registers its text and link through the same addItem mechanism as the labels.
        addItem(noticeComposite::getTextAndLink);
        SwtUtils.createToolBar(makeUseProxyCheckbox(paddedComposite),
                "This setting represents the global default and can be further customized by editing the settings of individual connections.");
        // protocolCombo must exist before selectProtocol selects an item in it.
        Composite protocolCompo = createProtocolRow(paddedComposite);
        createProtocolCombo(protocolCompo);
        ProxySettings proxySettings = ProxySettings.getInstance();
        selectProtocol(proxySettings);
        // Four columns put host label, host field, port label and port field on one line; the 20
        // pixel indent matches the protocol row above.
        Composite hostPortCompo = new Composite(paddedComposite, SWT.NONE);
        hostPortCompo.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(4).marginSize(5, 5).build());
        hostPortCompo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(20, 0).build());
        addItem(() -> {
            String text = "Host name or address:";
            org.eclipse.swt.widgets.Label portLabel = new org.eclipse.swt.widgets.Label(hostPortCompo, SWT.NONE);
            portLabel.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, portLabel);
        });
        addHostRow(hostPortCompo, proxySettings);
        addItem(() -> {
            String text = "Port:";
            org.eclipse.swt.widgets.Label portLabel = new org.eclipse.swt.widgets.Label(hostPortCompo, SWT.NONE);
            portLabel.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, portLabel);
        });
        portText = (Text) WidgetFactory2.textFactory.createWidget(hostPortCompo);
        portText.addVerifyListener(new PositiveIntVerifier());
        portText.setLayoutData(LayoutDataBuilder.createDefault().hint(51, SWT.DEFAULT).build());
        int port = proxySettings.toParameters().getPort();
        // Stored ports outside 1 to 65535, such as the 0 saveSettings writes while the proxy is
        // off, leave the field empty instead of showing an unusable number.
        if (port > 0 && port <= 65535) {
            portText.setText(Integer.toString(port));
        }
        // Five characters allow up to 99999, above the 65535 maximum, so isPortValid still has to
        // reject values from 65536 upward.
        portText.setTextLimit(5);
        // Initial enablement comes from the stored flag; refresh later repeats this from the
        // checkbox state.
        setProxyFieldsEnabled(proxySettings.isProxyEnabled());
        // Lays out the notice and all its descendants again once the rest of the section exists.
        noticeComposite.layout(true, true);
    }

    /**
     * Creates the two-column row holding the use-proxy checkbox and returns the row so the caller
     * can attach the help toolbar inside it.
     */
    @NotNull
    private Composite makeUseProxyCheckbox(Composite parent) {
        Composite hostPortCompo = new Composite(parent, SWT.NONE);
        hostPortCompo.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(2).marginSize(5, 5).build());
        hostPortCompo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        addItem(() -> {
            useProxyCheck = new Button(hostPortCompo, SWT.CHECK);
            String text = "Use proxy server configuration";
            useProxyCheck.setText(text);
            useProxyCheck.setToolTipText(
                    "When checked, every connection the application establishes, will go through a proxy.");
            useProxyCheck.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).build());
            useProxyCheck.addSelectionListener(new UseProxySelectionListener(this));
            return new org.apache.commons.math3.util.Pair<>(text, useProxyCheck);
        });
        return hostPortCompo;
    }

    /**
     * Host text comes from the stored parameters only here; refresh does not reload it.
     */
    private void addHostRow(Composite pageComposite, ProxySettings proxySettings) {
        hostText = (Text) WidgetFactory2.textFactory.createWidget(pageComposite);
        hostText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        hostText.setText(proxySettings.toParameters().getHost());
    }

    /**
     * Maps the stored protocol to a combo item by text. The literals "HTTP" and "SOCKS" must equal
     * the getText values used as items in createProtocolCombo, otherwise indexOf gives -1 and
     * Combo.select ignores that index.
     */
    private void selectProtocol(ProxySettings proxySettings) {
        switch (proxySettings.toParameters().getProtocol()) {
            case HTTP:
                protocolCombo.select(protocolCombo.indexOf("HTTP"));
                break;
            case SOCKS:
                protocolCombo.select(protocolCombo.indexOf("SOCKS"));
                break;
            default:
                protocolCombo.clearSelection();
        }
    }

    private void createProtocolCombo(Composite protocolCompo) {
        protocolCombo = (Combo) WidgetFactory2.comboFactory.createWidget(protocolCompo);
        protocolCombo.setLayoutData(LayoutDataBuilder.createDefault().build());
        // Only HTTP and SOCKS are listed, in that order.
        protocolCombo.setItems(new String[]{ProxyProtocol.HTTP.getText(), ProxyProtocol.SOCKS.getText()});
    }

    /**
     * Two-column row: the "Protocol:" label, then the combo that createProtocolCombo adds as the
     * second cell.
     */
    @NotNull
    private Composite createProtocolRow(Composite pageComposite) {
        Composite protocolCompo = new Composite(pageComposite, SWT.NONE);
        protocolCompo.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(2).marginSize(5, 5).build());
        protocolCompo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(20, 0).build());
        addItem(() -> {
            String text = "Protocol:";
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(protocolCompo, SWT.NONE);
            label.setText(text);
            label.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.CENTER).build());
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        return protocolCompo;
    }

    /**
     * Single-column holder with 5 pixel margins that stretches horizontally; used for headers, the
     * notice and the error banner.
     */
    @NotNull
    private static Composite createPlainComposite(Composite paddedComposite) {
        Composite composite = new Composite(paddedComposite, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        return composite;
    }

    /**
     * Zero margins let the rows added inside line up with the section edge.
     */
    @NotNull
    private static Composite createZeroMarginComposite(Composite mainCompo) {
        Composite paddedComposite = new Composite(mainCompo, SWT.NONE);
        paddedComposite.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(-1, 0).marginSize(0, 0).build());
        paddedComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        return paddedComposite;
    }

    @NotNull
    private static Composite createHeaderComposite(Composite mainCompo) {
        Composite labelCompo = new Composite(mainCompo, SWT.NONE);
        labelCompo.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 5).margins(0, 0, 0, 10).build());
        labelCompo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        return labelCompo;
    }

    /**
     * Bold header from the JFace font registry's bold variant of the default font.
     */
    private void addHeaderLabel(Composite labelCompo) {
        Composite workComposite = createPlainComposite(labelCompo);
        addItem(() -> {
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(workComposite, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String text = "Proxy for network access";
            label.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
    }

    /**
     * Builds the tools proxy block: bold title, error banner, subtitle, then a three-column grid
     * with radios and credentials on the left, a separator in the middle and the direct-connection
     * option on the right.
     */
    private void buildProxyDetails(@NotNull Composite pageComposite) {
        Composite basicAuthComposite =
                createSpacedComposite(pageComposite, Platform2.isMac() ? 10 : 15);
        Composite indentedComposite = createIndentComposite(basicAuthComposite);
        addItem(() -> {
            String text = "Proxy for " + AppInfo.getEditionName() + " tools";
            org.eclipse.swt.widgets.Label label =
                    new org.eclipse.swt.widgets.Label(indentedComposite, SWT.NONE);
            label.setText(text);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        // The banner must exist before its children; icon, text, details button and close label
        // then fill its four columns in that order.
        createErrorComposite(basicAuthComposite);
        Label iconLabel = new Label(errorComposite, SWT.NONE);
        iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Error));
        Composite innerErrorCompo = new Composite(errorComposite, SWT.NONE);
        innerErrorCompo.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        innerErrorCompo.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
        StyledText errorText = new StyledText(innerErrorCompo, SWT.WRAP);
        // %1$s is replaced by the edition name.
        errorText.setText("Connectivity failure. %1$s could not connnect.".formatted(AppInfo.getEditionName()));
        errorText.setEditable(false);
        StyleRange range = new StyleRange();
        range.start = 0;
        // "Connectivity failure." is 21 characters, so the bold range covers offsets 0 to 20,
        // exactly the leading sentence.
        range.length = "Connectivity failure.".length();
        range.fontStyle = SWT.BOLD;
        errorText.setStyleRange(range);
        errorText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        Button detailsButton = new Button(errorComposite, SWT.PUSH);
        detailsButton.setText("View Details");
        detailsButton.addSelectionListener(new SettingsReloadListener(this));
        Label rightLabel = new Label(errorComposite, SWT.PUSH);
        rightLabel.setImage(new LightIconSet().getImage(GuiIcon.ClosePanel));
        rightLabel.addMouseListener(new MouseDownListener(this));
        // Each colour is resolved by theme key, with the given RGB passed as its default.
        Color backgroundColor = Theme.resolveColor("error-diagnostic-composite-background", new RGB(253, 231, 233));
        Color buttonColor = Theme.resolveColor("error-diagnostic-button-background", new RGB(159, 92, 92));
        Color frameColor = Theme.resolveColor("warning-composite-foreground", new RGB(188, 188, 188));
        if (ThemeSettings.instance.isThemeApplied()) {
            errorComposite.setBackground(getContent().getDisplay().getSystemColor(SWT.COLOR_BLACK));
            errorText.setForeground(getContent().getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
        iconLabel.setBackground(backgroundColor);
        errorText.setBackground(backgroundColor);
        detailsButton.setBackground(buttonColor);
        detailsButton.setForeground(getContent().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        rightLabel.setBackground(backgroundColor);
        // The banner's rounded fill and frame are drawn by a paint listener, using the same
        // background as its children.
        paintErrorBackground(frameColor, backgroundColor);
        addItem(() -> {
            String text = "Proxy for License Manager, AI Helper and Team Sharing access";
            org.eclipse.swt.widgets.Label label =
                    new org.eclipse.swt.widgets.Label(indentedComposite, SWT.NONE);
            label.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        Composite composite = new Composite(basicAuthComposite, SWT.NONE);
        composite.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(-1, 0).marginSize(0, 0).columns(3).build());
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        Composite innerCompo2 = new Composite(composite, SWT.NONE);
        innerCompo2.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(10, 5).marginSize(5, 0).margins(0, 0, 5, 0).columns(3).build());
        innerCompo2.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).build());
        org.eclipse.swt.widgets.Label useCheckLabel = new org.eclipse.swt.widgets.Label(innerCompo2, SWT.NONE);
        useCheckLabel.setText("Use:");
        addItem(() -> {
            String text = "Network access proxy config.";
            // Network and system radios share innerCompo2, so SWT keeps those two exclusive of
            // each other without extra code.
            networkProxyRadio = createRadio(innerCompo2, text);
            return new org.apache.commons.math3.util.Pair<>(text, networkProxyRadio);
        });
        addItem(() -> {
            String text = "System proxy config.";
            systemProxyRadio = createRadio(innerCompo2, text);
            return new org.apache.commons.math3.util.Pair<>(text, systemProxyRadio);
        });
        // Filler in the first of innerCompo2's three columns, so the two-column row below lines up
        // under the radios instead of under "Use:".
        createSpacer(innerCompo2);
        Composite basicAuthRow = new Composite(innerCompo2, SWT.NONE);
        basicAuthRow.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(2).marginSize(5, 0).margins(0, 0, 10, 0).build());
        basicAuthRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(2, 1).build());
        addItem(() -> {
            String text = "Basic auth credentials:";
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(basicAuthRow, SWT.NONE);
            label.setText(text);
            label.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).alignment(SWT.LEFT, SWT.CENTER).build());
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        SwtUtils.createToolBar(basicAuthRow, "Introduce your credentials here if your proxy uses Basic authentication.\n"
                + "\n"
                + "Leave this blank if your proxy doesn't require authentication, or uses an authentication method other than Basic, such as NTLM.");
        // Same filler role for the credentials row.
        createSpacer(innerCompo2);
        Composite credentialsRow = new Composite(innerCompo2, SWT.NONE);
        credentialsRow.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(5, 5).marginSize(5, 0).margins(0, 0, 5, 0).columns(2).build());
        // Width hint 0 with grab lets this row take the available width rather than widening the
        // grid to the text fields' preferred size.
        credentialsRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).hint(0, SWT.DEFAULT).span(2, 1).build());
        addItem(() -> {
            String text = "Username:";
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(credentialsRow, SWT.NONE);
            label.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        usernameText = (Text) WidgetFactory2.textFactory.createWidget(credentialsRow);
        usernameText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.FILL)
                .build());
        ProxySettings proxySettings = ProxySettings.getInstance();
        // Username is loaded once here from the License Manager proxy config; refresh does not
        // reload it.
        usernameText.setText(proxySettings.getProxyConfigForLicenseManager().getUsername());
        addItem(() -> {
            String text = "Password:";
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(credentialsRow, SWT.NONE);
            label.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        passwordText = (Text) WidgetFactory2.passwordTextFactory.createWidget(credentialsRow);
        passwordText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.FILL)
                .build());
        // The stored password reaches the field as a char array through useChars; null chars leave
        // the field empty.
        proxySettings.getProxyConfigForLicenseManager().getPassword().useChars((chars) -> {
            if (chars != null) {
                passwordText.setTextChars(chars);
            } else {
                passwordText.setText("");
            }
        });
        Button pingButton = new Button(credentialsRow, SWT.WRAP);
        pingButton.setText("Test connectivity");
        pingButton.setLayoutData(
                LayoutDataBuilder.createDefault().alignment(SWT.RIGHT, SWT.FILL).grab(true, false).span(2, 0).build());
        pingButton.addSelectionListener(new RunActionListener(this));
        addSeparator(composite);
        Composite innerCompo3 = new Composite(composite, SWT.NONE);
        innerCompo3.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 5).marginSize(5, 5).build());
        innerCompo3.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        // The direct option's callback routes through selectProxyMode, which clears both radios
        // when it is chosen.
        addItem(() -> {
            directConnectionRadio =
                    new OptionRow(innerCompo3, "Direct connection", AppInfo.getEditionName()
                            + " will connect directly, bypassing any configured system proxy", () -> selectProxyMode(directConnectionRadio));
            directConnectionRadio.setSelected(false);
            return directConnectionRadio.toPair();
        });
        Composite filler = new Composite(basicAuthComposite, SWT.NONE);
        filler.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).marginSize(5, 0).build());
        filler.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
    }

    /**
     * Fills the whole area, then draws the outline at size minus one because SWT outlines cover
     * one pixel beyond the given width and height; 5 by 5 arcs round the corners.
     */
    private void paintErrorBackground(Color frameColor, Color backgroundColor) {
        errorComposite.addPaintListener(event -> {
            Point size = errorComposite.getSize();
            event.gc.setLineStyle(SWT.LINE_SOLID);
            event.gc.setForeground(frameColor);
            event.gc.setBackground(backgroundColor);
            event.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
            event.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
        });
    }

    /**
     * The layout data is kept in a field so setErrorVisible can later flip its exclude flag.
     */
    private void createErrorComposite(Composite basicAuthComposite) {
        Composite warningHolder = createPlainComposite(basicAuthComposite);
        errorComposite = new Composite(warningHolder, SWT.NONE);
        errorLayoutData =
                LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.LEFT, SWT.TOP).build();
        errorComposite.setLayout(
                GridLayoutBuilder.withPlatformSpacing().horizontalSpacing(10).marginSize(5, 5).columns(4).build());
        errorComposite.setLayoutData(errorLayoutData);
    }

    @NotNull
    private static Composite createIndentComposite(Composite basicAuthComposite) {
        Composite indentedComposite = new Composite(basicAuthComposite, SWT.NONE);
        indentedComposite.setLayout(
                GridLayoutBuilder.withPlatformSpacing().marginSize(5, 10).spacing(0, 15).build());
        indentedComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        return indentedComposite;
    }

    /**
     * i is the platform-dependent margin passed in by buildProxyDetails.
     */
    @NotNull
    private static Composite createSpacedComposite(Composite pageComposite, int i) {
        Composite basicAuthComposite = new Composite(pageComposite, SWT.NONE);
        basicAuthComposite.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .spacing(0, 5)
                .margins(0, 0, 0, i)
                .build());
        basicAuthComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        return basicAuthComposite;
    }

    /**
     * Radios start unselected; refresh chooses the one matching the stored mode.
     */
    private Button createRadio(Composite parent, String text) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(LayoutDataBuilder.createDefault().build());
        button.setSelection(false);
        button.addSelectionListener(new ButtonActionListener(this, button));
        return button;
    }

    /**
     * Builds the SSO block: bold title, enable checkbox, then an indented domain row with a check
     * button; the domain field starts disabled.
     */
    private void buildSsoSection(@NotNull Composite page) {
        Composite mainCompo = new Composite(page, SWT.NONE);
        mainCompo.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 5).build());
        mainCompo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        Composite labelCompo = createPlainComposite(mainCompo);
        addItem(() -> {
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(labelCompo, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String text = "Single sign on";
            label.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        Composite ssoCompo = new Composite(mainCompo, SWT.NONE);
        ssoCompo.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(-1, 0).marginSize(0, 0).build());
        ssoCompo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        Composite innerCompo5 = new Composite(ssoCompo, SWT.NONE);
        innerCompo5.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(2).marginSize(5, 5).build());
        innerCompo5.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        addItem(() -> {
            String text = "Use enterprise identity provider";
            ssoCheck = new Button(innerCompo5, SWT.CHECK);
            ssoCheck.setText(text);
            ssoCheck.addSelectionListener(new ResetSelectionListener(this));
            return new org.apache.commons.math3.util.Pair<>(text, ssoCheck);
        });
        // Indent for the domain row: 40 on Mac, 60 elsewhere.
        int ssoIndent = Platform2.isMac() ? 40 : 60;
        Composite innerCompo6 = new Composite(ssoCompo, SWT.NONE);
        innerCompo6.setLayout(
                GridLayoutBuilder.withPlatformSpacing().spacing(5, 5).marginSize(5, 0).margins(0, 0, 5, ssoIndent).columns(2).build());
        innerCompo6.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        addItem(() -> {
            String text = "Domain:";
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(innerCompo6, SWT.NONE);
            label.setText(text);
            return new org.apache.commons.math3.util.Pair<>(text, label);
        });
        this.domainText = (Text) WidgetFactory2.textFactory.createWidget(innerCompo6);
        this.domainText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.FILL)
                .build());
        String domainName = AppProperties.getInstance().getSsoDomainName();
        // A null stored domain leaves the field empty.
        if (domainName != null) {
            this.domainText.setText(domainName);
        }
        // updateSsoFields, run from refresh, enables this again when the checkbox is set.
        this.domainText.setEnabled(false);
        this.checkValidityButton = new Button(innerCompo6, SWT.WRAP);
        this.checkValidityButton.setLayoutData(
                LayoutDataBuilder.createDefault().alignment(SWT.RIGHT, SWT.FILL).grab(true, false).span(2, 0).build());
        this.checkValidityButton.setText("Check validity");
        this.checkValidityButton.addSelectionListener(new ActionListener(this));
    }

    /**
     * Domain field and check button follow the SSO checkbox; both are disabled while it is clear.
     */
    final void updateSsoFields() {
        boolean checked = this.ssoCheck.getSelection();
        this.domainText.setEnabled(checked);
        this.checkValidityButton.setEnabled(checked);
    }

    /**
     * Validates and saves the page into a copy of AppProperties, so the domain can be tested
     * without committing it there; saveSettings still updates the ProxySettings singleton. It then
     * asks the license API for that domain's SSO setting in the background, with a 30 * 1000
     * timeout argument, behind a modal progress dialog.
     */
    final void checkSso() {
        AppProperties copy = AppProperties.getInstance().copy();
        NotificationAction notice = saveSettings(copy);
        if (notice != null) {
            MessageDialogs.showError(content.getShell(), notice.title, notice.description);
            return;
        }
        Dialog progressDialog =
                new ButtonLabelMessageDialog(content.getShell(), "Check SSO setting", null,
                        "Checking SSO setting...", MessageDialog.NONE, new String[]{"Cancel"}, -1);
        ListenableFuture<Void> future = FutureUtils.runAsFuture(() -> {
            // Built from ConnectionSettings.current(), unlike the no-argument client in
            // testConnectivity.
            LicenseApiClient client = new LicenseApiClient(ConnectionSettings.current());
            client.fetchSsoSetting(copy.getSsoDomainName(), 30 * 1000);
            return null;
        }, "Check SSO setting");
        // true only while the blocking progress dialog is open; a cancelled dialog suppresses the result message
        AtomicReference<Boolean> openTracker = new AtomicReference<>(false);
        FutureUtils.addCallbackDirect(future, result -> {
            SwtUtils.asyncExecIfAlive(content, () -> {
                // Read before close, because closing is what ends open and resets the flag on the
                // UI thread.
                boolean wasOpened = openTracker.get();
                progressDialog.close();
                if (wasOpened) {
                    MessageDialogs.showInformation(content.getShell(), "Check SSO setting", "Check successful");
                }
            });
        }, error -> {
            Logger.error(error);
            SwtUtils.asyncExecIfAlive(content, () -> {
                boolean wasOpened = openTracker.get();
                progressDialog.close();
                if (wasOpened) {
                    MessageDialogs.showError(content.getShell(), "Check failed", (Throwable) error);
                }
            });
        });
        // Set on the UI thread before open; the queued result bodies run only while the event loop
        // turns inside open or after this method returns, so a result arriving while the dialog
        // shows sees true and one after Cancel sees false.
        openTracker.set(true);
        progressDialog.open();
        // Cancel only closes the dialog; the background task keeps running and its outcome is
        // dropped without a message.
        openTracker.set(false);
    }

    /**
     * Empty grab-horizontal cell used to fill a grid column.
     */
    private void createSpacer(Composite compo1) {
        Composite composite = new Composite(compo1, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
    }

    /**
     * Controls only the global protocol, host and port fields.
     */
    final void setProxyFieldsEnabled(boolean flag) {
        protocolCombo.setEnabled(flag);
        hostText.setEnabled(flag);
        portText.setEnabled(flag);
    }

    /**
     * Username and password are disabled while direct connection is chosen, matching saveSettings,
     * which blanks them in that mode.
     */
    private void updateCredentialFields() {
        if (isCredentialFieldsLocked()) {
            return;
        }
        boolean enabled = !directConnectionRadio.isSelected();
        usernameText.setEnabled(enabled);
        passwordText.setEnabled(enabled);
    }

    /**
     * directConnectionRadio must be non-null here, meaning buildProxyDetails ran; only the text
     * fields get the null-tolerant check.
     */
    private boolean isCredentialFieldsLocked() {
        return directConnectionRadio.isDisposed() || SwtUtils.isWidgetDisposedOrNull(usernameText)
                || SwtUtils.isWidgetDisposedOrNull(passwordText);
    }

    /**
     * Same validate-save-run pattern as checkSso, calling the license API's connectivity check
     * instead. A failure also fills errorMessage and shows the banner; a success hides it.
     */
    final void testConnectivity() {
        AppProperties copy = AppProperties.getInstance().copy();
        NotificationAction notice = saveSettings(copy);
        if (notice != null) {
            MessageDialogs.showError(content.getShell(), notice.title, notice.description);
            return;
        }
        Dialog progressDialog =
                new ButtonLabelMessageDialog(content.getShell(), "Test connectivity", null,
                        "Testing connectivity...", MessageDialog.NONE,
                        new String[]{"Cancel"}, -1);
        ListenableFuture<Void> future = FutureUtils.runAsFuture(() -> {
            LicenseApiClient client = new LicenseApiClient();
            client.checkConnectivity(30 * 1000);
            return null;
        }, "License Manager connectivity check");
        AtomicReference<Boolean> openTracker = new AtomicReference<>(false);
        FutureUtils.addCallbackDirect(future, result -> {
            SwtUtils.asyncExecIfAlive(content, () -> {
                boolean wasOpened = openTracker.get();
                progressDialog.close();
                if (wasOpened) {
                    // The banner is hidden only when the dialog was still open, so a success after
                    // Cancel leaves an earlier banner in place.
                    SwtUtils.asyncExecIfAlive(content, () -> setErrorVisible(false));
                    MessageDialogs.showInformation(content.getShell(), "Test connectivity", "Connection successful");
                }
            });
        }, error -> {
            Logger.error(error);
            // Empty prefix, so the message is built from the exception and its causes alone.
            this.errorMessage = ExceptionMessages.withCause("", (Throwable) error);
            // Shown whatever the dialog state, so a failure after Cancel still raises the banner;
            // the details dialog opens only if the progress dialog was still up.
            SwtUtils.asyncExecIfAlive(content, () -> setErrorVisible(true));
            SwtUtils.asyncExecIfAlive(content, () -> {
                boolean wasOpened = openTracker.get();
                progressDialog.close();
                if (wasOpened) {
                    showErrorDetails(copy);
                }
            });
        });
        openTracker.set(true);
        progressDialog.open();
        openTracker.set(false);
    }

    /**
     * Accepts 1 to 65535: "" or non-numeric text parses to null and fails, "0" fails, "65535"
     * passes, "65536" fails.
     */
    private boolean isPortValid() {
        Integer i = SwtUtils.parseIntOrNull(portText);
        return i != null && i > 0 && i < 65536;
    }

    /**
     * Returns getHelpInfo's notice and writes nothing when validation fails. Otherwise writes the
     * ProxySettings singleton and the given props, then returns null.
     */
    final NotificationAction saveSettings(AppProperties props) {
        NotificationAction helpInfo = getHelpInfo();
        if (helpInfo != null) {
            return helpInfo;
        }
        boolean proxyEnabled = useProxyCheck.getSelection();
        ProxyProtocol protocol = ProxyProtocol.fromText(protocolCombo.getText());
        String host = hostText.getText().trim();
        String port = portText.getText().trim();
        // Parsed only when enabled, since validation is skipped otherwise and an empty field would
        // make parseInt throw; 0 is stored for a disabled proxy, while host and protocol are still
        // saved.
        int portNumber = proxyEnabled ? Integer.parseInt(port) : 0;
        ProxySettings proxySettings = ProxySettings.getInstance();
        proxySettings.setProxyEnabled(proxyEnabled);
        proxySettings.setProxyHost(host);
        proxySettings.setProxyPort(portNumber);
        proxySettings.setProxyProtocol(protocol);
        props.setProxyEnabled(proxyEnabled);
        props.setProxyConfig(new ProxyParameters(protocol, host, portNumber));
        if (!FeatureFlags.ROBO.isEnabled()) {
            boolean isSsoEnabled = ssoCheck.getSelection();
            String domainName = domainText.getText().trim();
            props.setSsoEnabled(isSsoEnabled);
            props.setSsoDomainName(domainName);
            // Any radio other than network counts as a separate config; for example, the system
            // radio gives useDifferent true and mode SYSTEM.
            boolean useDifferent = !networkProxyRadio.getSelection();
            props.setUseDifferentProxyConfigForLicenseManager(useDifferent);
            proxySettings.setUseDifferentProxyConfigForLicenseManager(useDifferent);
            t3.common.auth.proxy.ProxySettings proxyCredentials = props.getProxyCredentials();
            // The mode changes only for direct or system; with the network radio the stored mode
            // is left as it was.
            if (directConnectionRadio.isSelected()) {
                proxyCredentials.setMode(ProxyMode.NO_PROXY);
                proxySettings.setProxyConfigForLicenseManager(proxyCredentials);
            }
            if (systemProxyRadio.getSelection()) {
                proxyCredentials.setMode(ProxyMode.SYSTEM);
                proxySettings.setProxyConfigForLicenseManager(proxyCredentials);
            }
            // Direct connection blanks the stored username and password; the other modes copy both
            // fields, the password as chars.
            if (directConnectionRadio.isSelected()) {
                proxyCredentials.setUsername("");
                proxyCredentials.setPassword(new EncryptedString("".toCharArray()));
                proxySettings.setProxyConfigForLicenseManager(proxyCredentials);
            } else {
                proxyCredentials.setUsername(usernameText.getText());
                proxyCredentials.setPassword(new EncryptedString(passwordText.getTextChars()));
                proxySettings.setProxyConfigForLicenseManager(proxyCredentials);
            }
        }
        return null;
    }

    /**
     * Clears all three choices, then selects the sender by identity; any other sender leaves none
     * selected. Credential enablement is refreshed afterwards in every case.
     */
    final void selectProxyMode(Object sender) {
        networkProxyRadio.setSelection(false);
        systemProxyRadio.setSelection(false);
        directConnectionRadio.setSelected(false);
        if (sender == networkProxyRadio) {
            networkProxyRadio.setSelection(true);
        } else if (sender == systemProxyRadio) {
            systemProxyRadio.setSelection(true);
        } else if (sender == directConnectionRadio) {
            directConnectionRadio.setSelected(true);
        }
        updateCredentialFields();
    }

    /**
     * ROBO mode has no banner, so errorLayoutData and errorComposite are null there. Otherwise the
     * banner's visibility and layout exclusion are flipped, then its holder, the tools section and
     * the page are packed in turn so the freed or needed space propagates up to the page.
     */
    final void setErrorVisible(boolean b) {
        if (FeatureFlags.ROBO.isEnabled()) {
            return;
        }
        errorLayoutData.exclude = !b;
        errorComposite.setVisible(b);
        errorComposite.getParent().pack();
        errorComposite.getParent().getParent().pack();
        errorComposite.getParent().getParent().getParent().pack();
    }

    /**
     * Opens the failure dialog with the last stored errorMessage and the properties the test used.
     */
    final void showErrorDetails(AppProperties props) {
        new ConnectivityFailureDialog(getContent().getShell(), errorMessage, props).open();
    }
}
