/*
 * Builds the SWT settings panel for the AI helper. It has a header with an enable checkbox, a row
 * with a model combo and a temperature combo, and a StackLayout that shows either the OpenAI key
 * panel or the Azure panel (key, deployment name, endpoint). The constructor runs in a fixed
 * order: loadSettings copies the stored secrets and Azure strings from AiConfigStore into fields,
 * initLayout builds every widget and fills the text fields, and refresh copies the enabled flag,
 * model and temperature into the widgets and applies enablement. Most widgets are created inside
 * suppliers handed to labelRegistry and are kept in fields, which populate, setFieldsEnabled and
 * updateSectionVisibility read later. An organization policy or a license check can lock every
 * field off. The public getters return what is on screen, not what is stored.
 */
package t3.utils.connman.apikey;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.features.PolicyReader;
import app.utils.gui.ColorUtil;
import app.utils.gui.EnumCombo;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.theming.Theme;
import t3.utils.settings.AiConfigStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class AiHelperSettings extends Composite {

    /**
     * Mask character picked once in the constructor: a filled circle on Mac and Windows, an
     * asterisk on other platforms.
     */
    final char echoChar;
    /**
     * In SWT a Text echo character of '\0' means no masking, so the field shows its text in clear.
     */
    private final char noEchoChar = '\0';
    /**
     * Read once at construction. It adds a sentence to the password note in buildProviderSwitch
     * and keeps both reveal toggles disabled, in bindToggle and again in every setFieldsEnabled
     * call.
     */
    private final boolean passwordRevealDisabled = PolicyReader.isPasswordDisplayDisabled();

    /**
     * Every label, link, checkbox and notice goes through a supplier passed to addItem, and each
     * supplier returns the shown text paired with its widget. Fields assigned inside those
     * suppliers stay null until the registry runs the supplier.
     */
    PreferenceSection labelRegistry;
    private Button enableButton;

    /**
     * topControl is set only by showProvider, to either openAiPanel or azurePanel. Until then no
     * stack child is shown.
     */
    private StackLayout stackLayout;
    /**
     * Loaded by loadSettings and copied into openAiKeyText only when it holds a password and
     * configuration is not disabled by policy.
     */
    private EncryptedString openAiKeySecret;
    private Text openAiKeyText;
    private ToolItem openAiKeyToggle;
    private Composite openAiPanel;
    private Link openAiKeyLink;
    private ToolBar openAiNote;
    private Composite openAiDisclaimer;

    private EncryptedString azureKeySecret;
    private Text azureKeyText;
    /**
     * The stored deployment name and endpoint are kept as plain strings and written into their
     * text fields in bindListeners, again only when policy allows.
     */
    private String savedDeploymentName;
    private String savedEndpointUrl;
    private Text endpointText;
    private Text deploymentText;
    private ToolItem azureKeyToggle;
    /**
     * Lists the AiProvider values, shown by their model string. getModel casts the selection back
     * to AiProvider.
     */
    private EnumCombo modelSelector;
    private EnumCombo temperatureSelector;
    private Composite azurePanel;
    private Link azureKeyLink;
    private ToolBar azureNote;
    private Link deploymentLink;
    private Link endpointLink;
    private Composite azureDisclaimer;
    private Label defaultModelLabel;
    private Link modelLink;
    private Label temperatureLabel;
    private Link temperatureLink;
    private Label openAiKeyLabel;
    private Label azureKeyLabel;
    private Label deploymentLabel;
    private Label endpointLabel;

    /**
     * Order matters. loadSettings must run before initLayout because bindListeners reads the
     * loaded secrets and strings. refresh must run after initLayout because populate and
     * setFieldsEnabled touch the widgets it builds.
     */
    public AiHelperSettings(Composite parent, PreferenceSection labelRegistry2)
    {
        super(parent, SWT.NONE);
        labelRegistry = labelRegistry2;
        char pwChar;
        // Mac and Windows get a filled circle (U+25CF); every other platform gets an asterisk.
        if (Platform2.isMac() || Platform2.isWindows()) pwChar = '\u25cf'; else pwChar = '*';
        echoChar = pwChar;
        loadSettings();
        initLayout();
        refresh();
        // Relays out the whole tree once the stack's top control and disclaimer visibility have
        // been set by refresh.
        layout(true, true);
    }


    // Puts the stored secret into the text field, if there is one.
    private static void bindSecret(EncryptedString encryptedstring, Text text)
    {
        // The consumer receives the secret's characters. A null or empty array leaves the text
        // field unchanged.
        encryptedstring.useChars((Consumer<char[]>) pass -> {
            if (isNonEmpty(pass)) {
                text.setText(new String(pass));
            }
        });
    }

    /**
     * Null-safe: both null and a zero-length array count as empty.
     */
    private static boolean isNonEmpty(char[] achar)
    {
        return achar != null && achar.length != 0;
    }

    /**
     * Touches only fields, never widgets, which is why it can run before any widget exists.
     */
    private void loadSettings()
    {
        AiConfigStore settings = AiConfigStore.getInstance();
        openAiKeySecret = settings.getOpenAiSettings().getEncryptedKey();
        azureKeySecret = settings.getAzureAiSettings().getEncryptedKey();
        savedEndpointUrl = settings.getAzureAiSettings().getEndpoint();
        savedDeploymentName = settings.getAzureAiSettings().getDeployment();
    }

    /**
     * Copies stored values into widgets without writing anything back. Under the policy or license
     * lock the checkbox shows unchecked while the stored flag stays as it was.
     */
    private void populate()
    {
        AiConfigStore settings = AiConfigStore.getInstance();
        boolean enabled = settings.isAiHelperEnabled();
        // The same policy-or-license test appears in refresh and updateSectionVisibility. All
        // three must agree, or the checkbox state and field enablement drift apart.
        if (PolicyReader.isAiHelperConfigurationDisabled() || AppInfo.getLicense().isRobo()) {
            enableButton.setSelection(false);
        }
        else {
            enableButton.setSelection(enabled);
        }
        AiProvider model = settings.getAiHelperModel();
        modelSelector.select(model);
        // Switches the stack to match the stored provider. This is what gives the stack its first
        // top control.
        showProvider(model);
        Temperature temperature = settings.getAiHelperTemperature();
        temperatureSelector.select(temperature);
    }

    /**
     * Public so a caller can re-read the store after it changes. Each call re-selects the stored
     * values and reapplies enablement.
     */
    public void refresh()
    {
        populate();
        if (PolicyReader.isAiHelperConfigurationDisabled() || AppInfo.getLicense().isRobo()) {
            // The checkbox is disabled too, so while locked the user cannot tick it and re-enable
            // the fields through its listener.
            setFieldsEnabled(false);
            enableButton.setEnabled(false);
        }
        else {
            // Unlocked: the fields follow the checkbox. For example, a stored enabled flag of
            // false leaves every field disabled and every label dimmed.
            setFieldsEnabled(enableButton.getSelection());
            enableButton.setEnabled(true);
        }
    }

    private void initLayout() {
        setLayout(GridLayoutBuilder.withPlatformSpacing()
                                   .spacing(0, 0)
                                   .build());
        // Grabs space both ways so the panel fills the dialog area it is placed in.
        setLayoutData(LayoutDataBuilder.createDefault()
                                       .grab(true, true)
                                       .build());
        // All child widgets are created from here, after the composite's own layout is set.
        buildContent();
    }


    /**
     * Standard child panel: default layout data that grabs horizontal space only, so rows stretch
     * in width but not in height.
     */
    private Composite createPanel(Composite parent, GridLayout layout)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(layout);
        panel.setLayoutData(
                LayoutDataBuilder.createDefault()
                                 .grab(true, false)
                                 .build());
        return panel;
    }

    /**
     * Same as createPanel except the layout data comes from LayoutDataBuilder.create() instead of
     * createDefault(). Both stack panels and the model link row use it.
     */
    private Composite createNarrowPanel(Composite parent, GridLayout layout)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(layout);
        panel.setLayoutData(
                LayoutDataBuilder.create()
                                 .grab(true, false)
                                 .build());
        return panel;
    }

    /**
     * Single-cell panel with small margins and no spacing, used to line up the key and endpoint
     * labels.
     */
    private Composite createIndentedPanel(Composite parent)
    {
        GridLayout layout = GridLayoutBuilder.withPlatformSpacing()
                                             .spacing(0, 0)
                                             .margins(3, 3, 3, 0)
                                             .build();
        return createPanel(parent, layout);
    }

    /**
     * Children are added to this composite in this order: header, separator, model/temperature
     * row, provider stack. The grid lays them out in that creation order.
     */
    private void buildContent()
    {
        Composite header = buildHeader();
        addFooterSpacer(this);
        bindListeners();
        // Lays out the header once its checkbox and notices exist.
        header.layout(true, true);
    }

    /**
     * Builds the title, the description, an optional policy notice and the enable checkbox, in
     * that order, each through labelRegistry.
     */
    private Composite buildHeader()
    {
        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(
                LayoutDataBuilder.createDefault()
                                 .grab(true, false)
                                 .build());
        header.setLayout(
                GridLayoutBuilder.withPlatformSpacing()
                                 .marginSize(5, 5)
                                 .spacing(-1, 20)
                                 .build());

        labelRegistry.addItem(() -> {
            Label label = new Label(header, SWT.NONE);
            // The title uses the bold variant of the JFace default font. The font comes from the
            // registry, so it is not created or disposed here.
            label.setFont(
                    JFaceResources.getFontRegistry()
                                  .getBold(JFaceResources.DEFAULT_FONT));
            String text = "Configure the AI Helper tool";
            label.setText(text);
            return new Pair<>(text, label);
        });

        labelRegistry.addItem(() -> {
            Label label = new Label(header, SWT.NONE);
            String text = "The AI helper leverages OpenAI’s services to create queries using natural language.";
            label.setText(text);
            return new Pair<>(text, label);
        });

        // The warning notice exists only while configuration is disabled by policy. Its text and
        // link are registered like the labels.
        if (PolicyReader.isAiHelperConfigurationDisabled()) {
            NoticeComposite notice = new NoticeComposite(header,
                    "AI Helper has been disabled in your organization.", NotificationLevel.WARNING);
            labelRegistry.addItem(notice::getTextAndLink);
        }

        labelRegistry.addItem(() -> {
            // enableButton is assigned inside this supplier. bindListeners, populate and refresh
            // all read it later and depend on the supplier having run.
            enableButton = new Button(header, SWT.CHECK);
            String text = "Enable AI Helper";
            enableButton.setText(text);
            return new Pair<>(text, enableButton);
        });

        return header;
    }

    /**
     * Adds a separator inside its own padded panel. buildContent calls it between the header and
     * the settings row.
     */
    protected void addFooterSpacer(Composite parent)
    {
        SwtUtils.createSeparator(
                createPanel(parent,
                        GridLayoutBuilder.withPlatformSpacing()
                                         .marginSize(5, 0)
                                         .build()));
    }

    /**
     * Besides wiring the checkbox, this builds the settings row and the provider stack, then fills
     * the text fields. The widgets must exist before setText is called on them.
     */
    private void bindListeners()
    {
        buildSettingsRows();
        buildProviderSwitch();

        boolean aiEnabled = !PolicyReader.isAiHelperConfigurationDisabled();
        // Both conditions must hold, so under the policy lock the key fields stay empty even when
        // keys are stored.
        boolean loadOpenAiKey = openAiKeySecret.hasPassword() && aiEnabled;
        boolean loadAzureKey = azureKeySecret.hasPassword() && aiEnabled;

        if (loadOpenAiKey) {
            bindSecret(openAiKeySecret, openAiKeyText);
        }
        if (loadAzureKey) {
            bindSecret(azureKeySecret, azureKeyText);
        }

        if (!PolicyReader.isAiHelperConfigurationDisabled()) {
            // SWT's Text.setText rejects null, so the store must supply non-null deployment and
            // endpoint strings here.
            deploymentText.setText(savedDeploymentName);
            endpointText.setText(savedEndpointUrl);
        }

        // Ticking or unticking the box only changes what is enabled on screen. Nothing is saved
        // until a caller reads isAiEnabled.
        enableButton.addSelectionListener(
                SelectionListener.widgetSelectedAdapter(event -> {
                    boolean aiDisabled = !enableButton.getSelection();
                    setFieldsEnabled(!aiDisabled);
                    // Relays out after the change so dimmed labels and the shown or hidden
                    // disclaimers are redrawn.
                    layout(true, true);
                })
        );
    }

    /**
     * Two equal-width columns: model on the left, temperature on the right. The first spacing
     * argument is 2 on Mac and 4 elsewhere.
     */
    private void buildSettingsRows()
    {
        Composite row = new Composite(this, SWT.NONE);
        GridLayout layout = GridLayoutBuilder.withPlatformSpacing()
                                             .columns(2)
                                             .equalWidthColumns(true)
                                             .margins(0, 0, 0, 0)
                                             .spacing(Platform2.isMac() ? 2 : 4, 0)
                                             .build();
        row.setLayout(layout);

        GridData rowLayoutData = LayoutDataBuilder.createDefault()
                                                .alignment(SWT.FILL, SWT.FILL)
                                                .grab(true, false)
                                                .build();
        row.setLayoutData(rowLayoutData);

        buildModelSection(row);
        buildTemperatureSection(row);
    }

    private void buildModelSection(Composite parent)
    {
        // The model and temperature sections share the same column panel settings, so the two
        // sides line up.
        Composite panel = createPanel(parent,
                GridLayoutBuilder.withPlatformSpacing()
                                 .margins(0, 0, 10, 0)
                                 .spacing(0, 0)
                                 .build());
        labelRegistry.addItem(() -> {
            Composite labelRow = createPanel(panel,
                    GridLayoutBuilder.withPlatformSpacing()
                                     .spacing(0, 0)
                                     .margins(3, 3, 3, 10)
                                     .build());
            defaultModelLabel = new Label(labelRow, SWT.NONE);
            String label = "Default Model";
            defaultModelLabel.setText(label);
            return new Pair<>(label, defaultModelLabel);
        });
        // The mapping function decides the text shown for each AiProvider item in the combo.
        modelSelector = new EnumCombo(panel, (Function<AiProvider, String>) AiProvider::getModel);
        GridData comboLayoutData = LayoutDataBuilder.create()
                                                .alignment(SWT.FILL, SWT.FILL)
                                                .grab(true, false)
                                                .build();
        modelSelector.setLayoutData(comboLayoutData);
        // Lists every AiProvider, with OPENAI preselected until populate selects the stored value.
        modelSelector.setItems(Arrays.stream(AiProvider.values()).toList(), AiProvider.OPENAI);
        // Choosing a provider swaps the stack at once, with no save step in between.
        modelSelector.addChangeListener((Consumer<AiProvider>) this::showProvider);

        labelRegistry.addItem(() -> {
            // A narrow panel keeps the hint's width to its text rather than the whole column.
            Composite linkRow = createNarrowPanel(panel, GridLayoutBuilder.create().marginSize(3, 3).build());
            modelLink = new Link(linkRow, SWT.NONE);
            modelLink.setLayoutData(
                    LayoutDataBuilder.create()
                                     .grab(false, false)
                                     .build());
            String label = "Enabled for all instances of the AI helper";
            modelLink.setText(label);
            applyLinkFont(modelLink);
            return new Pair<>(label, modelLink);
        });
    }

    public void buildTemperatureSection(Composite parent)
    {
        Composite panel = createPanel(parent,
                GridLayoutBuilder.withPlatformSpacing()
                                 .margins(0, 0, 10, 0)
                                 .spacing(0, 0)
                                 .build());
        labelRegistry.addItem(() -> {
            Composite labelRow = createPanel(panel,
                    GridLayoutBuilder.withPlatformSpacing()
                                     .spacing(0, 0)
                                     .margins(3, 3, 3, 10)
                                     .build());
            temperatureLabel = new Label(labelRow, SWT.NONE);
            String label = "Default Temperature";
            temperatureLabel.setText(label);
            return new Pair<>(label, temperatureLabel);
        });
        // Unlike the model combo, items, default and display function all go to the constructor.
        // Temperature.getDefault() is preselected.
        temperatureSelector = new EnumCombo<>(panel,
                Arrays.stream(Temperature.values()).toList(),
                Temperature.getDefault(),
                Temperature::getTemperatureString);
        GridData comboLayoutData = LayoutDataBuilder.create()
                                                .alignment(SWT.FILL, SWT.FILL)
                                                .grab(true, false)
                                                .build();
        temperatureSelector.setLayoutData(comboLayoutData);

        labelRegistry.addItem(() -> {
            Composite linkRow = createPanel(panel,
                    GridLayoutBuilder.withPlatformSpacing()
                                     .marginSize(3, 3)
                                     .build());
            // SWT.WRAP lets the long hint wrap inside the column instead of widening it.
            temperatureLink = new Link(linkRow, SWT.WRAP);
            temperatureLink.setLayoutData(
                    LayoutDataBuilder.createDefault()
                                     .grab(false, false)
                                     .build());
            String label = "Control randomness in output, creativity vs coherence";
            temperatureLink.setText(label);
            applyLinkFont(temperatureLink);
            return new Pair<>(label, temperatureLink);
        });
    }

    /**
     * Both provider panels are children of one StackLayout composite, so only the current
     * topControl is visible and only one set of provider fields shows at a time.
     */
    private void buildProviderSwitch()
    {
        Composite stack = new Composite(this, SWT.NONE);
        GridData layoutData = LayoutDataBuilder.createDefault()
                                               .alignment(SWT.FILL, SWT.BEGINNING)
                                               .grab(true, true)
                                               .build();
        stack.setLayoutData(layoutData);
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        String passwordNote = "Passwords are encrypted for storage.";
        // With reveal disabled the note becomes two paragraphs: the policy sentence, a blank line,
        // then the encryption sentence.
        if (passwordRevealDisabled) {
            passwordNote = "The option to reveal passwords has been disabled in this installation.\n\n"
                           + passwordNote;
        }

        // Both sections receive the same note text and are built in the same order within the
        // stack.
        buildOpenAiSection(stack, passwordNote);
        buildAzureSection(stack, passwordNote);
    }

    /**
     * The panel holds, top to bottom: the label and password note in a two-column group, the key
     * row, the key link and the data disclaimer.
     */
    private void buildOpenAiSection(Composite parent, String passwordNote)
    {
        GridLayout layout = GridLayoutBuilder.create()
                                             .spacing(0, 0)
                                             .marginSize(0, 0)
                                             .build();
        // Kept in openAiPanel because showProvider uses it as the stack's top control.
        openAiPanel = createNarrowPanel(parent, layout);

        Composite inputGroup = new Composite(openAiPanel, SWT.NONE );
        GridLayout groupLayout = GridLayoutBuilder.withPlatformSpacing()
                                                  .margins(0, 0, 10, 0)
                                                  .spacing(Platform2.isMac() ? 2 : 4, 0)
                                                  .spacing(0, 0)
                                                  .columns(2)
                                                  .build();
        inputGroup.setLayout(groupLayout);

        labelRegistry.addItem(() -> {
            Composite labelRow = createIndentedPanel(inputGroup);
            openAiKeyLabel = new Label(labelRow, SWT.NONE);
            String label = "OpenAI API Key:";
            openAiKeyLabel.setText(label);
            return new Pair<>(label, openAiKeyLabel);
        });

        // A toolbar next to the key label carries the password note.
        openAiNote = SwtUtils.createToolBar(inputGroup, passwordNote, 200);

        // The key row must be built first, because bindToggle reads openAiKeyToggle and
        // openAiKeyText, which it assigns.
        buildOpenAiKeyRow();
        bindToggle(openAiKeyToggle, openAiKeyText);
        buildOpenAiKeyLink();

        String dataDisclaimer = "Please note that the following information will be sent via HTTPS to OpenAI’s services on each AI Helper request: "
                                + "collection names, field names, and field types. "
                                + "Your documents and field values will remain local and will NOT be sent to OpenAI or to any third party.";
        // Kept in a field so updateSectionVisibility can hide it. That method casts its layout
        // data to GridData, so it must stay a GridData.
        openAiDisclaimer = createNote(openAiPanel, dataDisclaimer, LayoutDataBuilder.createDefault()
                                                                                    .grab(true, false)
                                                                                    .build());
    }

    /**
     * Mirrors buildOpenAiSection, with a two-column row for deployment name and endpoint added
     * between the key link and the disclaimer.
     */
    private void buildAzureSection(Composite parent, String passwordNote)
    {
        GridLayout layout = GridLayoutBuilder.create()
                                             .spacing(0, 0)
                                             .marginSize(0, 0)
                                             .build();
        // Kept in azurePanel because showProvider shows it for any provider other than OPENAI.
        azurePanel = createNarrowPanel(parent, layout);

        Composite inputGroup = new Composite(azurePanel, SWT.NONE);
        GridLayout groupLayout = GridLayoutBuilder.withPlatformSpacing()
                                                  .margins(0, 0, 10, 0)
                                                  .spacing(Platform2.isMac() ? 2 : 4, 0)
                                                  .spacing(0, 0)
                                                  .columns(2)
                                                  .build();
        inputGroup.setLayout(groupLayout);

        labelRegistry.addItem(() -> {
            Composite labelRow = createIndentedPanel(inputGroup);
            azureKeyLabel = new Label(labelRow, SWT.NONE);
            String label = "Azure AI API Key:";
            azureKeyLabel.setText(label);
            return new Pair<>(label, azureKeyLabel);
        });

        azureNote = SwtUtils.createToolBar(inputGroup, passwordNote, 200);

        // Same order as the OpenAI section: the key row creates the toggle and text that
        // bindToggle needs.
        buildAzureKeyRow();
        bindToggle(azureKeyToggle, azureKeyText);
        buildAzureKeyLink();
        Composite row = new Composite(azurePanel, SWT.NONE );
        row.setLayout(GridLayoutBuilder.withPlatformSpacing()
                                       .margins(0, 0, 15, 0)
                                       .spacing(15, 0)
                                       .equalWidthColumns(true)
                                       .columns(2)
                                       .build());
        row.setLayoutData(LayoutDataBuilder.createDefault()
                                           .grab(true, false)
                                           .build());

        // The deployment cell is created first, so it takes the left column and the endpoint the
        // right.
        buildDeploymentRow(row);
        buildEndpointRow(row);
        String dataDisclaimer = "Please note that the following information will be sent via HTTPS to Azure AI’s services "
                                + "on each AI Helper request: collection names, field names, and field types. "
                                + "Your documents and field values will remain local and will NOT be sent to Azure AI or to any third party.";
        // Spans two columns of its parent. Like the OpenAI disclaimer, its layout data must be a
        // GridData for updateSectionVisibility.
        azureDisclaimer = createNote(azurePanel, dataDisclaimer, LayoutDataBuilder.createDefault()
                                                                                  .grab(true, false)
                                                                                  .span(2, 1)
                                                                                  .build());
    }

    /**
     * A masked text field plus a one-button toolbar holding the reveal toggle, placed side by side
     * in a two-column panel.
     */
    private void buildOpenAiKeyRow()
    {
        Composite row = createPanel(openAiPanel,
                GridLayoutBuilder.withPlatformSpacing()
                                 .spacing(5, 0)
                                 .columns(2)
                                 .build()
        );
        openAiKeyText = (Text) WidgetFactory2.passwordTextFactory.createWidget(row);

        GridData textLayoutData = LayoutDataBuilder.createDefault().grab(true, false).build();
        openAiKeyText.setLayoutData(textLayoutData);
        // Every insertion has its line breaks flattened and outer whitespace stripped. A pasted "
        // abc  " becomes "abc", and a single typed space strips to nothing, so it is never
        // inserted.
        openAiKeyText.addVerifyListener(event->event.text = TextUtils2.flattenNewlines(event.text).strip());

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(row);

        GridData toolBarLayoutData = LayoutDataBuilder.createDefault().alignment(SWT.RIGHT, SWT.CENTER).build();
        toolBar.setLayoutData(toolBarLayoutData);
        openAiKeyToggle = new ToolItem(toolBar, SWT.PUSH);
        // Starts with the show icon because the field starts masked. The toggle's listener
        // switches the icon as it reveals or masks.
        openAiKeyToggle.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
    }

    /**
     * Same structure as buildOpenAiKeyRow, but for the Azure key, inside azurePanel.
     */
    private void buildAzureKeyRow()
    {
        Composite row = createPanel(azurePanel,
                GridLayoutBuilder.withPlatformSpacing()
                                 .spacing(5, 0)
                                 .columns(2)
                                 .build()
        );
        azureKeyText = (Text) WidgetFactory2.passwordTextFactory.createWidget(row);

        GridData textLayoutData = LayoutDataBuilder.createDefault().grab(true, false).build();
        azureKeyText.setLayoutData(textLayoutData);
        // Same filtering as the OpenAI key: line breaks flattened, surrounding whitespace removed
        // on each insertion.
        azureKeyText.addVerifyListener(event->event.text = TextUtils2.flattenNewlines(event.text).strip());

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(row);

        GridData toolBarLayoutData = LayoutDataBuilder.createDefault().alignment(SWT.RIGHT, SWT.CENTER).build();
        toolBar.setLayoutData(toolBarLayoutData);
        azureKeyToggle = new ToolItem(toolBar, SWT.PUSH);
        azureKeyToggle.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
    }

    /**
     * Adds the wrapping hint link below the Azure key row. Its anchor click is handled by
     * AzurePortalListener.
     */
    private void buildAzureKeyLink()
    {
        Composite row = createPanel(azurePanel,
                GridLayoutBuilder.withPlatformSpacing()
                                 .margins(3, 3, 3, 3)
                                 .build());

            labelRegistry.addItem(() -> {
                azureKeyLink = new Link(row, SWT.WRAP);
                azureKeyLink.setLayoutData(LayoutDataBuilder.createDefault()
                        .grab(true, false)
                        .build());
                azureKeyLink.addSelectionListener(new AzurePortalListener(this));
                String label = "Provide an Azure AI API key, which requires a pre-existing account and can be generated <a href=\"https://portal.azure.com\">here</a>";
                azureKeyLink.setText(label);
                applyLinkFont(azureKeyLink);
                return new Pair<>(label, azureKeyLink);
            });

    }

    /**
     * Adds the wrapping hint link below the OpenAI key row, with an OpenAiLinkListener for its
     * anchor.
     */
    private void buildOpenAiKeyLink()
    {
        Composite row = createPanel(openAiPanel,
                GridLayoutBuilder.withPlatformSpacing()
                                 .margins(3, 3, 3, 20)
                                 .build());
        labelRegistry.addItem(() -> {
            openAiKeyLink = new Link(row, SWT.WRAP);
            openAiKeyLink.setLayoutData(LayoutDataBuilder.createDefault()
                                                         .grab(true, false)
                                                         .build());
            openAiKeyLink.addSelectionListener(new OpenAiLinkListener(this));
            String label = "To use the AI helper it is necessary to provide an OpenAI API key, which requires a pre-existing account and can be generated at this URL: "
                    + "<a href=\"https://platform.openai.com/account/api-keys\">https://platform.openai.com/account/api-keys</a>";
            openAiKeyLink.setText(label);
            applyLinkFont(openAiKeyLink);
            return new Pair<>(label, openAiKeyLink);
        });
    }

    /**
     * Stacks a label, a text field and a hint link in one column of the Azure row. The text field
     * does not grab width, unlike the endpoint field.
     */
    private void buildDeploymentRow(Composite parent)
    {
        Composite panel = createPanel(parent,
                GridLayoutBuilder.withPlatformSpacing()
                        .margins(0, 0, 0, 0)
                        .spacing(0, 0)
                        .build());

        labelRegistry.addItem(() -> {
            Composite labelRow = createPanel(panel,
                    GridLayoutBuilder.withPlatformSpacing()
                                     .spacing(0, 0)
                                     .margins(3, 3, 3, 3)
                                     .build());
            deploymentLabel = new Label(labelRow, SWT.NONE);
            String label = "Deployment Name:";
            deploymentLabel.setText(label);
            return new Pair<>(label, deploymentLabel);
        });

        Composite row = createPanel(panel,
                GridLayoutBuilder.withPlatformSpacing()
                                 .spacing(5, 0)
                                 .columns(1)
                                 .build()
        );

        deploymentText = (Text) WidgetFactory2.textFactory.createWidget(row);
        deploymentText.setLayoutData(
                LayoutDataBuilder.createDefault()
                                 .grab(false, false)
                                 .build());
        // Same filtering as the key fields, so a pasted name loses line breaks and surrounding
        // whitespace.
        deploymentText.addVerifyListener(event->event.text = TextUtils2.flattenNewlines(event.text).strip());

        Composite linkRow = createPanel(row,
                GridLayoutBuilder.withPlatformSpacing()
                                 .margins(3, 3, 3, 20)
                                 .spacing(Platform2.isMac() ? 2 : 4, 0)
                                 .spacing(0, 0)
                                 .build());

        labelRegistry.addItem(() -> {
            deploymentLink = new Link(linkRow, SWT.WRAP);
            deploymentLink.setLayoutData(
                    LayoutDataBuilder.createDefault()
                                     .grab(true, false)
                                     .build());
            // DeploymentLinkListener launches its address only when the clicked href matches it
            // exactly.
            deploymentLink.addSelectionListener(new DeploymentLinkListener(this));
            String label = "Refers to the user-defined name given to a specific model deployment, found <a href=\"https://oai.azure.com/resource/deployments\">here</a>";
            deploymentLink.setText(label);
            applyLinkFont(deploymentLink);
            return new Pair<>(label, deploymentLink);
        });
    }

    /**
     * Same shape as buildDeploymentRow: label, text field, hint link. Here the text field grabs
     * horizontal space.
     */
    private void buildEndpointRow(Composite parent)
    {
        Composite panel = createPanel(parent,
                        GridLayoutBuilder.withPlatformSpacing()
                                         .margins(0, 0, 0, 0)
                                         .spacing(0, 0)
                                         .build());

        labelRegistry.addItem(() -> {
            Composite labelRow = createIndentedPanel(panel);
            endpointLabel = new Label(labelRow, SWT.NONE);
            String label = "Azure AI API Endpoint:";
            endpointLabel.setText(label);
            return new Pair<>(label, endpointLabel);
        });

        Composite row = createPanel(panel,
                GridLayoutBuilder.withPlatformSpacing()
                        .spacing(5, 0)
                        .columns(1)
                        .build()
        );

        endpointText = (Text) WidgetFactory2.textFactory.createWidget(row);
        endpointText.setLayoutData(
                LayoutDataBuilder.createDefault()
                                 .grab(true, false)
                                 .build());
        // Same per-insertion filtering as the other text fields.
        endpointText.addVerifyListener(event->event.text = TextUtils2.flattenNewlines(event.text).strip());

        Composite linkRow = new Composite(row, SWT.NONE);
        linkRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
                                           .margins(3, 3, 3, 3)
                                           .spacing(Platform2.isMac() ? 2 : 4, 0)
                                           .spacing(0, 0)
                                           .build());
        linkRow.setLayoutData(
                LayoutDataBuilder.createDefault()
                        .grab(true, false)
                        .span(2, 1)
                        .build());


        labelRegistry.addItem(() -> {
            endpointLink = new Link(linkRow, SWT.WRAP);
            endpointLink.setLayoutData(
                    LayoutDataBuilder.createDefault()
                                     .grab(true, false)
                                     .build());
            endpointLink.addSelectionListener(new AzureLinkListener(this));
            String label = "Provide an Azure AI Endpoint key, which requires a pre-existing account and can be generated <a href=\"https://portal.azure.com\">here</a>";
            endpointLink.setText(label);
            applyLinkFont(endpointLink);
            return new Pair<>(label, endpointLink);
        });
    }

    /**
     * Wraps an INFO notice in its own panel so the caller's layout data applies to the panel, and
     * registers the notice's text with labelRegistry.
     */
    private Composite createNote(Composite parent, String noteText, GridData layoutData)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing()
                                         .build());
        panel.setLayoutData(layoutData);
        NoticeComposite notice = new NoticeComposite(panel, noteText, NotificationLevel.INFO);
        labelRegistry.addItem(notice::getTextAndLink);
        return panel;
    }

    /**
     * The toggle listener gets this panel, the text and the item. When reveal is disabled by
     * policy the item starts disabled, and setFieldsEnabled keeps it that way.
     */
    private void bindToggle(ToolItem item, Text text)
    {
        item.addSelectionListener(new PasswordToggleListener(this, text, item));
        if (passwordRevealDisabled) {
            item.setEnabled(false);
        }
    }

    /**
     * Any provider other than OPENAI selects the Azure panel. The relayout is needed because
     * StackLayout only shows the new top control after a layout pass.
     */
    private void showProvider(AiProvider provider)
    {
        if (provider.equals(AiProvider.OPENAI)) {
            stackLayout.topControl = openAiPanel;
        }
        else {
            stackLayout.topControl = azurePanel;
        }
        this.layout(true, true);
    }

    /**
     * Inputs are enabled or disabled, and labels and links are only recoloured. The reveal toggles
     * need both the flag and no policy block.
     */
    private void setFieldsEnabled(boolean enabled)
    {
        Control[] controls = {modelSelector, temperatureSelector, openAiKeyText, azureKeyText, endpointText, deploymentText};
        ToolItem[] items = {openAiKeyToggle, azureKeyToggle};
        Control[] labels = {defaultModelLabel, openAiKeyLink, azureKeyLink, modelLink,
                temperatureLabel, temperatureLink, openAiKeyLabel, azureKeyLabel,
                deploymentLabel, endpointLabel, deploymentLink, endpointLink};
        setControlsEnabled(controls, enabled);
        // For example, enabled true with reveal disabled gives true && false, so both toggles stay
        // disabled.
        setItemsEnabled(items, enabled && !passwordRevealDisabled);
        setControlsDimmed(labels, enabled);
        updateSectionVisibility();
    }

    private void setControlsEnabled(Control[] controls, boolean enabled)
    {
        for (Control control : controls) {
            control.setEnabled(enabled);
        }
    }

    private void setItemsEnabled(ToolItem[] items, boolean enabled) {
        for (ToolItem item : items) {
            item.setEnabled(enabled);
        }
    }

    // Disabled labels get a faded text colour instead of the parent's.
    private void setControlsDimmed(Control[] controls, boolean enabled) {
        for (Control control : controls) {
            Color color = enabled?control.getParent().getForeground():
                                  ColorUtil.shift(Theme.aliasColor("text"), 100);
            control.setForeground(color);
        }
    }


    /**
     * Each hidden disclaimer is both made invisible and excluded. Invisible alone still reserves
     * its grid space, and exclude alone leaves it drawn, so both flags are needed to collapse it.
     */
    private void updateSectionVisibility()
    {
        if (PolicyReader.isAiHelperConfigurationDisabled() || AppInfo.getLicense().isRobo()) {
            openAiDisclaimer.setVisible(false);
            azureDisclaimer.setVisible(false);
            ((GridData) openAiDisclaimer.getLayoutData()).exclude = true;
            ((GridData) azureDisclaimer.getLayoutData()).exclude = true;
            // Under the lock the password notes and every hint link are also disabled, so their
            // anchors cannot be clicked.
            openAiNote.setEnabled(false);
            azureNote.setEnabled(false);
            openAiKeyLink.setEnabled(false);
            azureKeyLink.setEnabled(false);
            deploymentLink.setEnabled(false);
            endpointLink.setEnabled(false);
        }
        else {
            openAiDisclaimer.setVisible(true);
            azureDisclaimer.setVisible(true);
            ((GridData) openAiDisclaimer.getLayoutData()).exclude = false;
            ((GridData) azureDisclaimer.getLayoutData()).exclude = false;
            openAiNote.setEnabled(true);
            azureNote.setEnabled(true);
            openAiKeyLink.setEnabled(true);
            azureKeyLink.setEnabled(true);
            deploymentLink.setEnabled(true);
            endpointLink.setEnabled(true);
        }
        // Needed so the changed exclude flags take effect in the grid.
        this.layout(true, true);
    }

    /**
     * Builds a smaller plain font from this composite's font: 3 points smaller on Mac, 1 point
     * smaller elsewhere. For example, 12 becomes 9 on Mac and 11 elsewhere. An empty FontData
     * array leaves the link unchanged.
     */
    public void applyLinkFont(Link link)
    {
        FontData[] fontData = getFont().getFontData();
        if (fontData.length > 0) {
            int fontHeight = fontData[0].getHeight();
            if (Platform2.isMac()) {
                fontHeight -= 3;
            }
            else {
                fontHeight -= 1;
            }
            // Each call creates a new Font, and fonts created with new must be disposed by their
            // owner.
            Font font = new Font(Display.getDefault(), fontData[0].getName(), fontHeight, SWT.NORMAL);
            // The font is tied to this composite's lifetime, so it is freed when the panel is
            // disposed, not when the link is.
            addDisposeListener(e -> font.dispose());
            link.setFont(font);
        }
    }

    /**
     * Returns the text on screen, which a caller saves. There is no disposed check, so call it
     * while the panel is alive.
     */
    public String getOpenAiKey()
    {
        return openAiKeyText.getText();
    }

    /**
     * Same as getOpenAiKey, for the Azure key field.
     */
    public String getAzureKey()
    {
        return azureKeyText.getText();
    }

    /**
     * Returns the endpoint text after the verify filter, so it has no line breaks and no outer
     * whitespace.
     */
    public String getEndpoint()
    {
        return endpointText.getText();
    }

    /**
     * Returns the deployment name as filtered on insertion.
     */
    public String getDeployment()
    {
        return deploymentText.getText();
    }

    public boolean isAiEnabled()
    {
        // After disposal this reports disabled instead of throwing.
        if (SwtUtils.isWidgetDisposedOrNull(enableButton)) return false;
        return enableButton.getSelection();
    }

    public AiProvider getModel() {
        // Falls back to OPENAI once the combo is disposed or not yet built.
        if (SwtUtils.isWidgetDisposedOrNull(modelSelector)) return AiProvider.OPENAI;
        return (AiProvider) modelSelector.getSelectedItem();
    }

    public Temperature getTemperature() {
        // Falls back to the enum default, matching the combo's initial selection.
        if (SwtUtils.isWidgetDisposedOrNull(temperatureSelector)) return Temperature.getDefault();
        return (Temperature) temperatureSelector.getSelectedItem();
    }

}
