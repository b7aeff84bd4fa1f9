/*
 * Presents a settings section for choosing between default encryption and a cryptographic key
 * store protected by a master password, and applies that choice by re-encrypting stored secrets.
 * The constructor reads the saved key store type, builds the widgets and syncs the radio buttons
 * from it. onShow performs the switch: it builds a new EncryptionManager, runs one of the
 * registered static converter lists, and then convertPasswords re-encrypts the connection stores,
 * local credentials, AI helper and proxy credentials, makes the new manager active and saves the
 * type. keyStoreType records the type in effect and decides which password pane createContent
 * builds.
 */
package t3.utils.gui.settings;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.auth.proxy.ProxySettings;
import t3.eldanex.gui.aihelper.AiHelper;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.connman.LocalCredentialStore;
import app.utils.connman.connections.MongoConnectionsStore;
import app.utils.connman.connections.SqlConnectionsStore;
import t3.utils.crypto.EncryptionManager;
import t3.utils.crypto.KeyStoreType;
import t3.utils.features.PolicyReader;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.gui.proxy.NotificationAction;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.importexport.core.cache.ImportExportCache;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class EncryptionSettingsPanel extends PreferenceSection {
    /**
     * Key store type currently in effect; it starts from the saved properties, is updated by
     * convertPasswords after a successful switch, and is read by both createContent and refresh.
     */
    private KeyStoreType keyStoreType;

    private Button defaultKeyButton;
    private Button keyStoreButton;
    private Text masterPasswordField;
    private Text confirmPasswordField;
    private ToolItem showPasswordItem;
    private ToolItem showConfirmPasswordItem;
    private final char nullChar = '\0';
    /**
     * Mask character for password fields: a U+25CF bullet on macOS and Windows and '*' elsewhere;
     * it is set once in the constructor.
     */
    final char maskChar;
    /**
     * Read once at construction; when true, every reveal button stays disabled and the tool bar
     * tooltip carries a notice saying so.
     */
    private final boolean passwordRevealDisabled = PolicyReader.isPasswordDisplayDisabled();

    /**
     * Converters called when switching from the default key store to a new private key store
     */
    public static final List<ThrowingPairAction> copyToPrivateActions = new ArrayList<>();

    /**
     * Converters called when switching back to the default key store
     */
    public static final List<DefaultKeyStoreConverter> switchToDefaultActions = new ArrayList<>();

    /**
     * Converters called when replacing an existing private key store with a new one
     */
    public static final List<ThrowingBiConsumer> moveToPrivateActions = new ArrayList<>();

    /**
     * Appends to copyToPrivateActions; these run in registration order, and a listener registered
     * twice runs twice.
     */
    public static void registerKeyStoreListener(ThrowingPairAction listener) {
        copyToPrivateActions.add(listener);
    }

    /**
     * Appends to switchToDefaultActions, which convertToDefaultKeyStore runs in registration
     * order.
     */
    public static void registerPasswordConverter(DefaultKeyStoreConverter converter) {
        switchToDefaultActions.add(converter);
    }

    /**
     * Appends to moveToPrivateActions, which run when an existing private key store is replaced by
     * a new one.
     */
    public static void registerKeyStoreConverter(ThrowingBiConsumer converter) {
        moveToPrivateActions.add(converter);
    }

    public EncryptionSettingsPanel(Composite parent) {
        super(parent);

        if (Platform2.isMac() || Platform2.isWindows()) {
            maskChar = '\u25cf';
        } else {
            maskChar = '*';
        }

        // A missing saved value is treated as the default key store.
        KeyStoreType savedKeyStore = AppProperties.getInstance().getKeyStore();
        keyStoreType = (savedKeyStore == null) ? KeyStoreType.DefaultKeyStore : savedKeyStore;

        // Order matters here: createContent branches on keyStoreType, and refresh needs the radio
        // buttons that createContent creates.
        createContent(parent);
        refresh();
    }

    @Override
    protected void createContent(Composite parent) {
        content = new Composite(parent, SWT.NONE);

        /* Lay out children without any spacing */
        content.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).marginSize(25, 0).build());
        content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        Composite section1 = new Composite(content, SWT.NONE);
        section1.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(-1, 15).build());
        section1.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        // Each addItem supplier creates its widget and returns the widget's text paired with the
        // control.
        addItem(() -> {
            Label label = new Label(section1, SWT.WRAP);
            String text = "Active encryption";
            label.setText(text);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            return new Pair<>(text, label);
        });

        NoticeComposite tips = new NoticeComposite(section1, "For either option, if you downgrade to a version of " + AppInfo.getName() + " previous to 2023.2, you will lose this data.", NotificationLevel.WARNING);
        addItem(tips::getTextAndLink);

        Composite section2 = new Composite(content, SWT.NONE);
        section2.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        section2.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        Label description = new Label(section2, SWT.WRAP);
        description.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        addItem(() -> {
            String text = "By default " + AppInfo.getName() + " stores sensitive data (e.g. passwords) locally. To add extra security you can use a cryptographic key store.";
            description.setText(text);
            return new Pair<>(text, description);
        });

        Composite section3 = new Composite(content, SWT.NONE);
        // Two columns let the key store radio share a row with the tooltip tool bar, while the
        // other rows span both columns.
        section3.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 5).columns(2).margins(5, 5, 10, 5).build());
        section3.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        defaultKeyButton = new Button(section3, SWT.RADIO);
        defaultKeyButton.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
        addItem(() -> {
            String text = AppInfo.getName() + " default encryption";
            defaultKeyButton.setText(text);
            return new Pair<>(text, defaultKeyButton);
        });
        defaultKeyButton.addSelectionListener(new DelegatingActionListener(this));

        Composite hintZone1 = new Composite(section3, SWT.NONE);
        hintZone1.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(20, 5, 5, 15).build());
        hintZone1.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

        addItem(() -> {
            Label label = new Label(hintZone1, SWT.WRAP);
            label.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
            String text = "Data is encrypted before being stored.";
            label.setText(text);
            return new Pair<>(text, label);
        });

        keyStoreButton = new Button(section3, SWT.RADIO);
        addItem(() -> {
            String text = "Cryptographic key store";
            keyStoreButton.setText(text);
            return new Pair<>(text, keyStoreButton);
        });
        keyStoreButton.addSelectionListener(new SwitchToKeyStoreListener(this));

        String toolTipText = "Passwords are encrypted for storage.";
        if (passwordRevealDisabled) {
            toolTipText = "The option to reveal passwords has been disabled in this installation.\n\n" + toolTipText;
        }
        // When reveal is disabled, the policy notice comes before the base tooltip text.
        SwtUtils.createToolBar(section3, toolTipText, 200);

        Composite hintZone2 = new Composite(section3, SWT.NONE);
        hintZone2.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(20, 5, 5, 5).build());
        hintZone2.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
        addItem(() -> {
            Label label = new Label(hintZone2, SWT.WRAP);
            label.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
            label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            String text = "The key store will be protected by a master password that you will be prompted to enter each time " + AppInfo.getName() + " launches. Be aware that if you forget this password, you will lose this data.";
            label.setText(text);
            return new Pair<>(text, label);
        });

        /* Depending on the active key store the creative action is either
           "switch key store to Master Password" or "reset master password".
         */
        if (keyStoreType == KeyStoreType.PrivateKeyStore) {
            buildKeyStoreExistsPane(section3);
        } else {
            buildMasterPasswordFields();
        }
    }

    /**
     * Built when a private key store is already active: an info notice and a Reset Password button
     * whose CloseContainerListener receives this panel and the pane. The master password fields
     * are not built in this case.
     */
    private void buildKeyStoreExistsPane(Composite parent) {
        Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
        pane.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(20, 0, 5, 0).build());

        NoticeComposite notice = new NoticeComposite(pane, "A cryptographic key has been already set. To set a new one, please reset the old password first using the button below.", NotificationLevel.INFO);
        addItem(notice::getTextAndLink);

        Button resetPasswordButton = new Button(pane, SWT.WRAP);
        resetPasswordButton.setText("Reset Password");
        resetPasswordButton.addSelectionListener(new CloseContainerListener(this, pane));
    }

    /**
     * Builds the master password and confirmation rows, each with its own reveal button, in a
     * three-column composite added to content rather than section3, so they appear below the radio
     * section.
     */
    final void buildMasterPasswordFields() {
        Composite section3a = new Composite(content, SWT.NONE);
        section3a.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        section3a.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).columns(3).spacing(5, 10).build());

        addItem(() -> {
            Label masterLabel = new Label(section3a, SWT.WRAP);
            String text = "Master password:";
            masterLabel.setText(text);
            return new Pair<>(text, masterLabel);
        });
        masterPasswordField = (Text) WidgetFactory2.textFactory.createWidget(section3a);
        masterPasswordField.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        showPasswordItem = createShowPasswordItem(section3a, masterPasswordField);

        addItem(() -> {
            Label confirmLabel = new Label(section3a, SWT.WRAP);
            String text = "Confirm master password:";
            confirmLabel.setText(text);
            return new Pair<>(text, confirmLabel);
        });
        confirmPasswordField = (Text) WidgetFactory2.textFactory.createWidget(section3a);
        confirmPasswordField.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        showConfirmPasswordItem = createShowPasswordItem(section3a, confirmPasswordField);

        // The enablement set here from the default radio is replaced at once by
        // updateFieldEnablement, which follows the key store radio.
        masterPasswordField.setEnabled(defaultKeyButton.getSelection());
        confirmPasswordField.setEnabled(defaultKeyButton.getSelection());
        updateFieldEnablement();
    }

    /**
     * Returns a push item in its own tool bar; its PasswordToggleListener gets the target field
     * and the item itself. The item starts disabled when policy forbids reveal.
     */
    private ToolItem createShowPasswordItem(final Composite parent, final Text target) {
        ToolBar bar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        ToolItem show = new ToolItem(bar, SWT.PUSH);
        show.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        show.addSelectionListener(new PasswordToggleListener(this, target, show));

        if(passwordRevealDisabled) {
            show.setEnabled(false);
        }

        return show;
    }

    /**
     * Does nothing until the password fields exist, or once they are disposed, because the
     * existing-store pane may be shown instead. The fields follow the key store radio, and the
     * reveal buttons also require policy permission.
     */
    final void updateFieldEnablement() {
        if ((masterPasswordField == null) || masterPasswordField.isDisposed()) {
            return;
        }
        masterPasswordField.setEnabled(keyStoreButton.getSelection());
        confirmPasswordField.setEnabled(keyStoreButton.getSelection());
        showPasswordItem.setEnabled(keyStoreButton.getSelection() && !passwordRevealDisabled);
        showConfirmPasswordItem.setEnabled(keyStoreButton.getSelection() && !passwordRevealDisabled);
    }

    /**
     * Returns a validation notice only when the key store is chosen and the fields exist. An empty
     * password is checked before a mismatch; for example, "abc" against "abd" gives "Passwords do
     * not match". Null means valid, and each notice's action focuses the master field.
     */
    @Override
    public NotificationAction getHelpInfo() {
        if (keyStoreButton.getSelection() && hasMasterPasswordField()) {
            if (Strings.isNullOrEmpty(masterPasswordField.getText())) {
                return new NotificationAction("Security", "Password field cannot be empty", () -> masterPasswordField.setFocus());
            }
            if (!Objects.equals(masterPasswordField.getText(), confirmPasswordField.getText())) {
                return new NotificationAction("Security", "Passwords do not match", () -> masterPasswordField.setFocus());
            }
        }
        return null;
    }

    @Override
    public void onShow() {
        // Choosing default while a non-default store is active converts to default; choosing the
        // key store with password fields present creates a new master-password store. If the key
        // store is chosen but only the existing-store pane is shown, nothing happens.
        if (defaultKeyButton.getSelection() && keyStoreType != KeyStoreType.DefaultKeyStore) {
            convertToDefaultKeyStore();
        } else if (keyStoreButton.getSelection() && hasMasterPasswordField()) {
            convertToNewMasterPassword();
        }
    }

    /**
     * True only when the fields have been created and not yet disposed.
     */
    private boolean hasMasterPasswordField() {
        if ((masterPasswordField != null) && !masterPasswordField.isDisposed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only when the key store radio is chosen over a non-private store. If either connection
     * store still has legacy files, the user must confirm; declining reverts the radios to default
     * and updates field enablement, while accepting leaves the selection for onShow to apply.
     */
    final void switchToKeyStore() {
        if (keyStoreButton.getSelection() && keyStoreType != KeyStoreType.PrivateKeyStore) {
            final String title = "Switch to Cryptographic Key Store";
            MongoConnectionsStore control = new MongoConnectionsStore(false);
            SqlConnectionsStore store = new SqlConnectionsStore();
            if (control.hasLegacyFiles() || store.hasLegacyFiles()) {
                boolean ok = MessageDialogs.confirmWithLabel(content.getShell(), title, "Please note that to secure your data, " + AppInfo.getName() + " will delete all old connection files when you switch to the new cryptographic key store. All saved connections will remain in the Connection Manager. However, once you have switched to the new cryptographic key store, if you downgrade to an older " + AppInfo.getName() + " version that does not support this feature, " + AppInfo.getName() + " will lose all of your connections.", "Switch");
                if (!ok) {
                    keyStoreButton.setSelection(false);
                    defaultKeyButton.setSelection(true);
                    updateFieldEnablement();
                    return;
                }
            }
        }
    }

    /**
     * Creates a manager from the typed password and runs one converter list, chosen by the old
     * store's type. Any exception, from creation or from a converter, is logged and stops the
     * method before convertPasswords, so the old manager stays active; converters that already ran
     * are not undone.
     */
    private void convertToNewMasterPassword() {
        final EncryptionManager oldManager = EncryptionManager.getActive();
        EncryptionManager newManager;
        try {
            newManager = EncryptionManager.create(masterPasswordField.getText().toCharArray());
            // Coming from the default store runs the copyToPrivateActions. Replacing an existing
            // private store runs the moveToPrivateActions instead.
            if (oldManager.getKeyStoreType() == KeyStoreType.DefaultKeyStore) {
                for (ThrowingPairAction converter : copyToPrivateActions) {
                    converter.accept(EncryptionManager.getActive(), newManager);
                }
            } else {
                for (ThrowingBiConsumer converter : moveToPrivateActions) {
                    converter.accept(EncryptionManager.getActive(), newManager);
                }
            }

        } catch (Exception ex) {
            Logger.error("Master Password: failed to create key store with new master password.", ex);
            return;
        }
        // Reached only after every converter in the chosen list has succeeded.
        convertPasswords(oldManager, newManager);
    }

    /**
     * Stops at the first failing converter: the error is logged, later converters are skipped, and
     * neither convertPasswords nor the key store deletion happens.
     */
    @SuppressWarnings("Duplicates")
    private void convertToDefaultKeyStore() {
        final EncryptionManager oldManager = EncryptionManager.getActive();
        EncryptionManager newManager = EncryptionManager.createDefault();
        for (DefaultKeyStoreConverter converter : switchToDefaultActions) {
            try {
                converter.accept(oldManager, newManager);
            } catch (Exception ex) {
                Logger.error(ex);
                return;
            }
        }
        convertPasswords(oldManager, newManager);
        // The key store is deleted only after every secret has been re-encrypted with the new
        // default manager.
        EncryptionManager.deleteKeyStore();
    }

    /**
     * Converts the connection stores, local credentials and AI helper from oldManager to
     * newManager, and clears the import/export cache instead of converting it. Only after these
     * steps is newManager made active and its type recorded.
     */
    private void convertPasswords(EncryptionManager oldManager, EncryptionManager newManager) {
        MongoConnectionsStore controller = new MongoConnectionsStore(content.getShell(), false);
        SqlConnectionsStore manager = new SqlConnectionsStore(content.getShell());
        controller.convertPasswords(oldManager, newManager);
        manager.convertPasswords(oldManager, newManager);

        LocalCredentialStore.INSTANCE.convertPasswords(oldManager, newManager);
        ImportExportCache.clear();

        AiHelper.convertPasswords(oldManager, newManager);
        EncryptionManager.setActive(newManager);

        // The type is saved both to the properties and to the field, so a later refresh shows the
        // new store.
        AppProperties.getInstance().setKeyStore(newManager.getKeyStoreType());
        keyStoreType = newManager.getKeyStoreType();
        /* Update current Proxy password */
        ProxySettings proxyCredentials = AppProperties.getInstance().getProxyCredentials();
        // Proxy credentials are converted in place and saved, together with the key store type, in
        // a single saveProperties call; the license manager then receives the converted
        // credentials.
        proxyCredentials.convertPasswords(oldManager, newManager);
        AppProperties.getInstance().saveProperties();
        t3.utils.settings.ProxySettings.getInstance().setProxyConfigForLicenseManager(proxyCredentials);

        // Legacy connection files are removed only when moving to a private key store; switching
        // to default keeps them.
        if (newManager.getKeyStoreType() == KeyStoreType.PrivateKeyStore) {
            controller.deleteLegacyFiles();
            manager.deleteLegacyFiles();
        }
    }

    @Override
    protected void refresh() {
        // The radios mirror keyStoreType, so any value other than these two leaves both radios
        // unselected.
        defaultKeyButton.setSelection(keyStoreType == KeyStoreType.DefaultKeyStore);
        keyStoreButton.setSelection(keyStoreType == KeyStoreType.PrivateKeyStore);
    }

    @Override
    public void resetToDefaults() {
        // Sets the field first, then converts to the default store even when it is already active,
        // and finally re-syncs the radios.
        keyStoreType = KeyStoreType.DefaultKeyStore;
        convertToDefaultKeyStore();
        refresh();
    }
}
