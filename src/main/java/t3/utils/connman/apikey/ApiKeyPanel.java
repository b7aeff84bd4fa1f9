package t3.utils.connman.apikey;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aihelper.AiHelper;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.settings.AiConfigStore;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.features.PolicyReader;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * A panel for editing a key for an AI provider.
 * It contains a form area that specifies which information is needed to write down an API Key, following
 * each provider's specific way to configure requests.
 */
public class ApiKeyPanel extends Composite {
    private final boolean revealDisabled;
    /**
     * Zero is the echo character that shows plain text in a Text widget.
     */
    private final char noEchoChar = 0;
    final char maskChar;

    protected EncryptedString encryptedKey;
    protected AiProvider provider;
    protected Text keyField; // Field for entering the key
    protected ToolItem revealItem; // Button to toggle password visibility
    protected String storageNote = "Passwords are encrypted for storage."; // Text describing key storage behavior
    protected Composite group;
    protected Link docLink;
    protected Label titleLabel;
    protected ToolBar keyToolBar;
    protected Composite infoComposite;
    PreferenceSection dispatcher;

    /**
     * Constructor
     * @param parent The parent composite this panel is attached to
     */
    public ApiKeyPanel(Composite parent, PreferenceSection dispatcher, AiProvider provider) {
        super(parent, SWT.NONE);
        this.revealDisabled = PolicyReader.isPasswordDisplayDisabled();
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        this.provider = provider;
        this.dispatcher = dispatcher;
        // Character to mask password entry
        this.maskChar = (Platform2.isMac() || Platform2.isWindows()) ? '\u25CF' : '*';
        // buildUi runs last because it reads provider, dispatcher and revealDisabled, which must
        // already be set.
        buildUi();
    }

    /**
     * Builds the UI components for the API key panel
     */
    protected void buildUi() {
        // If disabled, update the storage note
        if(revealDisabled) {
            // Prepended before any widget is built so the help toolbar created later shows the
            // extended note.
            storageNote = "The option to reveal passwords has been disabled in this installation.\n\n" + storageNote;
        }

        addProviderSection(this);
        // Must follow addProviderSection, which creates group, the parent of the info box.
        addNotification();
    }

    /**
     * Adds a provider section to the parent composite
     * @param parent The parent composite this panel is attached to
     */
    protected void addProviderSection(Composite parent) {
        addKeyRow(parent, String.format("%s API Key:", provider.getProviderName()));
        addDocLink(provider.getApiUrl(), provider.getApiDocumentationInfo());
    }

    /**
     * Adds a key row with a title label and a key text box / reveal button
     * @param parent The parent composite this panel is attached to
     * @param title The title of the key row
     */
    protected void addKeyRow(Composite parent, String title) {
        // Layout for the main group containing key-related fields
        group = AiHelper.createRowComposite(parent, GridLayoutBuilder.create()
                .spacing(0, 0)
                .marginSize(0, 0)
                .build());

        // Composite for the title label and the help toolbar
        Composite composite = new Composite(group, SWT.NONE);
        // The later spacing(0,0) call follows the platform-dependent one, so the final spacing is
        // zero.
        composite.setLayout(GridLayoutBuilder
                .withPlatformSpacing()
                .margins(0, 0, 10, 0)
                .spacing(Platform2.isMac() ? 2:4, 0) // Tighter spacing for Mac
                .spacing(0,0)
                .columns(2)
                .build());

        // The label is built inside the dispatcher callback, so titleLabel stays null until the
        // dispatcher invokes it.
        dispatcher.addItem(() -> {
            Composite parentComposite = AiHelper.createCompactComposite(composite);
            titleLabel = new Label(parentComposite, SWT.NONE);
            titleLabel.setText(title);
            return new Pair<>(title, titleLabel);
        });

        // Add the help button to the toolbar
        keyToolBar  = SwtUtils.createToolBar(composite, storageNote, 200);

        // addKeyField must run before attachRevealToggle because it assigns revealItem and
        // keyField.
        addKeyField(group);
        attachRevealToggle(revealItem, keyField);
    }

    /**
     * Adds a key field to the parent composite
     * @param parent The parent composite this panel is attached to
     */
    public void addKeyField(Composite parent) {
        // Layout for composite containing key text box and reveal button
        Composite composite = AiHelper.createFillComposite(parent, GridLayoutBuilder
                .withPlatformSpacing()
                .spacing(5,0) // Slightly wider spacing between text box and reveal button
                .columns(2).build());

        // Text box for entering the key
        keyField = (Text) WidgetFactory2.passwordTextFactory.createWidget(composite);

        // Text field fills the row horizontally; entered text has newlines flattened and is stripped
        keyField.setLayoutData(LayoutDataBuilder.create()
                .grab(true,false)
                .build());
        // Every insertion, including pastes, has newlines flattened and surrounding whitespace
        // stripped before it reaches the field.
        keyField.addVerifyListener(e -> e.text = TextUtils2.flattenNewlines(e.text).strip());

        // Toolbar for the reveal button
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
        toolBar.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.RIGHT, SWT.CENTER)
                .build());

        // Add the reveal button to the toolbar
        revealItem = new ToolItem(toolBar, SWT.PUSH);
        revealItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
    }

    /**
     * Attaches a listener to the reveal toggle button to show / hide the key
     * @param revealItem The reveal button for the key
     * @param keyField The key field to show / hide the key
     */
    protected void attachRevealToggle(ToolItem revealItem, Text keyField) {
        // Attached even when reveal is disabled; the item is then only greyed out.
        revealItem.addSelectionListener(new PasswordRevealListener(this, keyField, revealItem));

        // If disabled, disable the reveal button.
        if(revealDisabled) {
            revealItem.setEnabled(false);
        }
    }

    /**
     * Adds a link to the API documentation
     * @param url The URL to the API documentation
     * @param info The information to display before the link
     */
    protected void addDocLink(String url, String info) {
        // Create a composite for the link
        Composite composite = AiHelper.createFillComposite(group, GridLayoutBuilder
                .withPlatformSpacing()
                .margins(3,3,3,10)
                .build());

        // docLink is assigned only when the dispatcher runs this callback; setInputsEnabled and
        // updateVisibility rely on it being set by then.
        dispatcher.addItem(() -> {
            // Add a wrapping link that opens the URL when clicked
            docLink = new Link(composite, SWT.WRAP);
            docLink.setLayoutData(LayoutDataBuilder.create().grab(true,false).build());
            docLink.addSelectionListener(new LinkLauncher(this, url));

            // Set the text
            docLink.setText(info);
            // Set the font to a slightly smaller version of this panel's font
            styleLink(docLink);

            return new Pair<>(info, docLink);
        });
    }

    /**
     * Sets the font of the link to this panel's font with a reduced height
     * @param link The link to style
     */
    public void styleLink(Link link) {
        // Set the font to match this panel's font with a reduced height
        FontData[] fontData = this.getFont().getFontData();
        // A font with no data entries leaves the link on its inherited font.
        if (fontData.length > 0) {
            // Reduce the height by 3 on Mac, by 1 elsewhere
            int controlledHeightDelta = Platform2.isMac() ? 3:1;

            // For example a 12-point font becomes 9 on Mac and 11 elsewhere.
            int newHeight = fontData[0].getHeight() - controlledHeightDelta;
            Font modifiedFont = new Font(Display.getDefault(), fontData[0].getName(), newHeight, SWT.NONE);
            // A new Font is made per call and freed only when this panel is disposed, so repeated
            // calls keep fonts alive until then.
            this.addDisposeListener(e -> modifiedFont.dispose()); // Dispose of the font when the panel is disposed
            link.setFont(modifiedFont);
        }
    }

    /**
     * Adds a notification box to the parent composite
     * @param parent The parent composite this panel is attached to
     * @param info The information to display in the notification box
     * @param layoutData The layout data of the notification box
     * @return The composite containing the notification box
     */
    protected Composite addInfoBox(Composite parent, String info, GridData layoutData) {
        Composite infoCompositeInner = new Composite(parent, SWT.NONE);
        infoCompositeInner.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        infoCompositeInner.setLayoutData(layoutData);

        // Add notification section as an info box
        NoticeComposite noticeComposite = new NoticeComposite(infoCompositeInner, info, NotificationLevel.INFO);
        // Add the info text to the dispatcher
        dispatcher.addItem(noticeComposite::getTextAndLink);

        return infoCompositeInner;
    }

    /**
     * Adds a notification box with info about the data sent to the provider.
     */
    protected void addNotification() {
        GridData infoLayoutData = LayoutDataBuilder.create()
                .grab(true, false)
                .span(AiProvider.AZUREAI.equals(provider) ? 2 : 1,1)
                .build();

        infoComposite = addInfoBox(group, provider.getNotificationInfo(), infoLayoutData);
    }

    /**
     * Checks whether the user has set an API key in preferences, and if
     * configuration is not disabled, then refreshes it in the panel.
     */
    public void refreshKey() {
        // Get the current key, if it has been set
        AiConfigStore aiHelperPreferences = AiConfigStore.getInstance();
        boolean isAiHelperConfigurable = !PolicyReader.isAiHelperConfigurationDisabled();

        // Set the current key
        if(provider.equals(AiProvider.OPENAI)) {
            // Only OpenAI reloads the key from the preference store; other providers keep whatever
            // encryptedKey already holds, which must be non-null before the next check.
            encryptedKey = aiHelperPreferences.getOpenAiSettings().getEncryptedKey();
        }
        // Set the key if it has been set and the policy allows it
        if(encryptedKey.hasPassword() && isAiHelperConfigurable){
            AiHelper.bindPassword(encryptedKey, keyField);
        }
    }

    /**
     * Sets the inputs of the panel to be enabled or disabled
     * @param enable True if the inputs should be enabled, false otherwise
     */
    public void setInputsEnabled(boolean enable) {
        Control[] everything = new Control[]{keyField};
        ToolItem[] toolItemEverything = new ToolItem[]{revealItem};
        Control[] controlItems = new Control[]{docLink, titleLabel};

        AiHelper.setControlsEnabled(everything, enable);
        AiHelper.setItemsEnabled(toolItemEverything, enable);
        AiHelper.setControlsTextEnabled(controlItems, enable);

        // Update visibility
        updateVisibility();
    }

    /**
     * Updates the visibility of the panel based on whether AI helper configuration is disabled
     */
    protected void updateVisibility() {
        boolean adminFeaturesDisabled = PolicyReader.isAiHelperConfigurationDisabled() || AppInfo.getInstance().isRestricted();

        if(!adminFeaturesDisabled){
            infoComposite.setVisible(true);
            ((GridData) infoComposite.getLayoutData()).exclude = false;
            keyToolBar.setEnabled(true);
            docLink.setEnabled(true);
        } else {
            infoComposite.setVisible(false);
            ((GridData) infoComposite.getLayoutData()).exclude = true;
            keyToolBar.setEnabled(false);
            docLink.setEnabled(false);
        }
        // Re-layout this panel and its children
        this.layout(true,true);
    }

    /**
     * Gets the text box for entering the key
     * @return The text box for entering the key
     */
    public Text getKeyField() {
        return keyField;
    }
}
