package app.utils.ssh;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.credential.SshCredentialView;
import t3.eldanex.gui.credential.SshCredentialWrapper;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.server.ServerAddress2;

/**
 * The SSH tunnel panel of a connection: a switch to use a tunnel, the SSH host and port, the user
 * name and either a password or a private key file (with an optional passphrase). The values are
 * read into and shown from an {@link SshSettings} object.
 */
public class SshPanel extends Composite {

    /**
     * credentialField wraps this settings object, so the two are always replaced together.
     */
    protected SshSettings settings = new SshSettings();
    protected SshCredentialView credentialField = new SshCredentialWrapper(settings);

    protected Button enableButton;
    protected HostField hostField;
    protected UsernameField usernameField;
    /**
     * Created as a field initializer, before the constructor body, because createAuthModeButton
     * adds to it.
     */
    protected AuthModeChoice authModeCombo = new AuthModeChoice();
    protected PasswordField passwordField;
    protected KeyPathField keyPathField;
    protected PasswordField keyPasswordField;
    protected Toggle usePasswordCheck;
    /**
     * A further toggle a subclass may add; none in this panel.
     */
    protected Toggle secondaryToggle;

    /**
     * The controls the tunnel switch enables and disables. Plain labels are not in it.
     */
    private final List<Control> panelControls = new ArrayList<>();

    public SshPanel(Composite parent) {
        super(parent, SWT.NONE);
        // Two columns: a label, then its field.
        setLayout(new GridLayout(2, false));

        enableButton = new Button(this, SWT.CHECK);
        enableButton.setText("Use SSH tunnel to connect");
        enableButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        enableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The switch updates the settings at once. The other fields reach them only
                // through readFields.
                onSshToggled(enableButton.getSelection());
            }
        });

        Composite panel = new Composite(this, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // createControls is overridable and called from the constructor, so a subclass override
        // runs before that subclass's own field initializers.
        createControls(panel);
        // Shows the default settings and sets the initial enabled state.
        refreshFields();
    }

    /**
     * Builds the fields; the order of the calls is the order of the rows.
     */
    protected void createControls(Composite panel) {
        createHostFields(panel);
        createUsernameField(panel);
        createAuthModeButton(panel, SshCredentialContainer.AUTH_MODE.PASSWORD);
        createAuthModeButton(panel, SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
        createKeyPathField(panel);
    }

    protected void createHostFields(Composite panel) {
        label(panel, "SSH address:");
        Composite line = new Composite(panel, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        line.setLayout(layout);
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Text host = new Text(line, SWT.BORDER);
        host.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(line, SWT.NONE).setText("Port:");
        Text port = new Text(line, SWT.BORDER);
        // Five characters fit the highest port, 65535.
        port.setTextLimit(5);
        GridData portData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        portData.widthHint = 60;
        port.setLayoutData(portData);
        hostField = new HostField(host, port);
        panelControls.add(host);
        panelControls.add(port);
    }

    protected void createUsernameField(Composite panel) {
        label(panel, "SSH user name:");
        usernameField = new UsernameField(text(panel, SWT.BORDER));
    }

    protected void createKeyPathField(Composite panel) {
        label(panel, "Private key:");
        Composite line = new Composite(panel, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        line.setLayout(layout);
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Text path = new Text(line, SWT.BORDER);
        path.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button browse = new Button(line, SWT.PUSH);
        browse.setText("Browse...");
        browse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setText("Select the SSH private key");
                // open returns null when the dialog is cancelled, leaving the path as it was.
                String file = dialog.open();
                if (file != null) {
                    path.setText(file);
                }
            }
        });
        keyPathField = new KeyPathField(path);
        panelControls.add(path);
        panelControls.add(browse);

        // The check box sits in the label column, and its passphrase field in the second column.
        Button use = new Button(panel, SWT.CHECK);
        use.setText("Passphrase:");
        usePasswordCheck = new Toggle(use);
        panelControls.add(use);
        keyPasswordField = new PasswordField(text(panel, SWT.BORDER | SWT.PASSWORD));
        // Toggling the passphrase check box enables or disables the passphrase field.
        usePasswordCheck.addToggleListener(selected -> updateControls());
    }

    /**
     * A radio button for one way of authenticating; the password mode brings its password field.
     */
    protected void createAuthModeButton(Composite panel, SshCredentialContainer.AUTH_MODE mode) {
        Button radio = new Button(panel, SWT.RADIO);
        // The password radio spans one column so its password field fits beside it. The key radio
        // spans both columns.
        radio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
                mode == SshCredentialContainer.AUTH_MODE.PASSWORD ? 1 : 2, 1));
        radio.setText(mode == SshCredentialContainer.AUTH_MODE.PASSWORD ? "Password:" : "Private key authentication");
        authModeCombo.add(mode, radio);
        panelControls.add(radio);
        radio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateControls();
            }
        });
        if (mode == SshCredentialContainer.AUTH_MODE.PASSWORD) {
            passwordField = new PasswordField(text(panel, SWT.BORDER | SWT.PASSWORD));
        }
    }

    private static void label(Composite panel, String text) {
        Label label = new Label(panel, SWT.NONE);
        label.setText(text);
    }

    private Text text(Composite panel, int style) {
        Text text = new Text(panel, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every text field made here is switched along with the tunnel.
        panelControls.add(text);
        return text;
    }

    /**
     * Called when the user switches the tunnel on or off.
     */
    protected void onSshToggled(boolean sshWasClicked) {
        settings.setEnabled(sshWasClicked);
        setPanelEnabled(sshWasClicked);
    }

    protected void setPanelEnabled(boolean enabled) {
        for (Control control : panelControls) {
            if (!control.isDisposed()) {
                control.setEnabled(enabled);
            }
        }
        // Disabling already turns off every panel control. Enabling then re-disables the fields of
        // the mode not chosen.
        if (enabled) {
            updateControls();
        }
    }

    /**
     * Brings the enabled state of the fields in line with the tunnel switch and the chosen
     * authentication mode.
     */
    public void updateControls() {
        boolean enabled = isTunnelEnabled();
        boolean keyMode = authModeCombo.getAuthModeValue() == SshCredentialContainer.AUTH_MODE.PRIVATE_KEY;
        if (passwordField != null) {
            passwordField.text.setEnabled(enabled && !keyMode);
        }
        if (keyPathField != null) {
            keyPathField.text.setEnabled(enabled && keyMode);
        }
        if (usePasswordCheck != null) {
            usePasswordCheck.button.setEnabled(enabled && keyMode);
        }
        if (keyPasswordField != null) {
            // createKeyPathField makes usePasswordCheck together with keyPasswordField, so it is
            // set here.
            keyPasswordField.text.setEnabled(enabled && keyMode && usePasswordCheck.isSelected());
        }
    }

    public boolean isTunnelEnabled() {
        // A disposed button reads as tunnel off.
        return enableButton != null && !enableButton.isDisposed() && enableButton.getSelection();
    }

    /**
     * Shows the given settings; commit writes the fields back into the same object.
     */
    public void loadSettings(SshSettings sshSettings) {
        // A null argument gives fresh settings. The wrapper is rebuilt because the old one wraps
        // the previous object.
        settings = sshSettings == null ? new SshSettings() : sshSettings;
        credentialField = new SshCredentialWrapper(settings);
        refreshFields();
    }

    public void setSshCredentials(SshSettings sshSettings) {
        loadSettings(sshSettings);
    }

    public SshSettings getSettings() {
        return settings;
    }

    public SshSettings getTunnelSettings() {
        return settings;
    }

    public SshSettings getSshCredentials() {
        return settings;
    }

    /**
     * Copies the settings into the fields.
     */
    public void refreshFields() {
        // Returns early after disposal. Each field may be null when a subclass does not create it.
        if (isDisposed()) {
            return;
        }
        enableButton.setSelection(settings.isEnabled());
        ServerAddress2 server = credentialField.getServerDescription();
        if (hostField != null) {
            hostField.host.setText(server == null || server.getHost() == null ? "" : server.getHost());
            // Without a server the host is empty and the port shows 22.
            hostField.port.setText(server == null ? "22" : Integer.toString(server.getPort()));
        }
        if (usernameField != null) {
            usernameField.text.setText(Objects.toString(credentialField.getUsername(), ""));
        }
        // A mode with no button clears every radio, and getAuthModeValue then gives PASSWORD.
        authModeCombo.select(credentialField.getAuthMode());
        if (passwordField != null) {
            passwordField.setValue(credentialField.getSshPassword());
        }
        if (keyPathField != null) {
            keyPathField.text.setText(Objects.toString(credentialField.getPrivateKeyPath(), ""));
        }
        if (usePasswordCheck != null) {
            usePasswordCheck.button.setSelection(credentialField.isUsePrivateKeyPassword());
        }
        if (keyPasswordField != null) {
            keyPasswordField.setValue(credentialField.getPrivateKeyPassword());
        }
        // The enabled state follows the loaded settings, not the earlier state of the panel.
        setPanelEnabled(settings.isEnabled());
    }

    /**
     * Copies the fields into the settings.
     * @throws IllegalArgumentException if the tunnel is on and the port is not a number
     */
    public void readFields() {
        // Taken from the check box, not from the settings.
        settings.setEnabled(isTunnelEnabled());
        if (hostField != null) {
            int port;
            try {
                port = Integer.parseInt(hostField.getPortValue().trim());
            } catch (NumberFormatException e) {
                // Throwing here leaves the settings with only the enabled flag updated. With the
                // tunnel off, an unreadable port becomes 22.
                if (isTunnelEnabled()) {
                    throw new IllegalArgumentException("Invalid SSH port: '" + hostField.getPortValue() + "'");
                }
                port = 22;
            }
            credentialField.setServerDescription(new ServerAddress2(hostField.getHostValue().trim(), port));
        }
        if (usernameField != null) {
            credentialField.setUsername(usernameField.getUsernameValue().trim());
        }
        credentialField.setAuthMode(authModeCombo.getAuthModeValue());
        if (passwordField != null) {
            // An empty field gives an empty EncryptedString, not null.
            credentialField.setSshPassword(passwordField.getPasswordValue());
        }
        if (keyPathField != null) {
            credentialField.setPrivateKeyPath(keyPathField.getPathValue().trim());
        }
        if (usePasswordCheck != null) {
            credentialField.setUsePrivateKeyPassword(usePasswordCheck.isSelected());
        }
        if (keyPasswordField != null) {
            credentialField.setPrivateKeyPassword(keyPasswordField.getPasswordValue());
        }
    }

    public void commit() {
        readFields();
    }

    public void commitInput() {
        readFields();
    }

    /**
     * Stores the entered SSH user, password, key path and passphrase in the local credential store
     * under the settings' lookup key, where the settings read them from.
     */
    public void saveSettings() {
        String key = settings.getLookupKey();
        // Without a lookup key nothing is stored.
        if (key == null) {
            return;
        }
        app.utils.connman.LocalCredentialStore store = app.utils.connman.LocalCredentialStore.INSTANCE;
        // Stores what the settings object returns, and field input reaches it only through
        // readFields.
        store.setSSHUsername(key, settings.getStoredUsername());
        store.setSSHPassword(key, settings.getStoredPassword());
        store.setSSHPrivateKeyCertificatePath(key, settings.getStoredCertificatePath());
        store.setSSHPrivateKeyPassphrase(key, settings.getStoredPassphrase());
    }

    /**
     * Whether the tunnel is on but its host or user is missing, or the port is not a valid one.
     */
    public boolean isInvalid() {
        // With the tunnel off the panel is never invalid, whatever the fields hold.
        if (!isTunnelEnabled()) {
            return false;
        }
        if (hostField == null || hostField.getHostValue().trim().isEmpty()) {
            return true;
        }
        if (ServerAddress2.parsePort(hostField.getPortValue().trim()) == null) {
            return true;
        }
        // With no user name field, a user name is not required.
        return usernameField != null && usernameField.getUsernameValue().trim().isEmpty();
    }

    /**
     * Whether the loopback address the tunnels listen on is an IPv6 address.
     */
    public static boolean isIpv6Loopback() {
        return InetAddress.getLoopbackAddress() instanceof Inet6Address;
    }

    /** Host and port text fields. */
    protected static class HostField {
        final Text host;
        final Text port;

        HostField(Text host, Text port) {
            this.host = host;
            this.port = port;
        }

        public String getHostValue() {
            return host.getText();
        }

        public String getPortValue() {
            return port.getText();
        }

        /**
         * Runs the observer on every change to either field.
         */
        public void addChangeObserver(Runnable observer) {
            host.addModifyListener(e -> observer.run());
            port.addModifyListener(e -> observer.run());
        }
    }

    /** The user name field. */
    protected static class UsernameField {
        final Text text;

        UsernameField(Text text) {
            this.text = text;
        }

        public String getUsernameValue() {
            return text.getText();
        }

        public void addChangeObserver(Runnable observer) {
            text.addModifyListener(e -> observer.run());
        }
    }

    /** The private key path field. */
    protected static class KeyPathField {
        final Text text;

        KeyPathField(Text text) {
            this.text = text;
        }

        public String getPathValue() {
            return text.getText();
        }

        public void addChangeObserver(Runnable observer) {
            text.addModifyListener(e -> observer.run());
        }
    }

    /** A password field; its value is handed out encrypted. */
    protected static class PasswordField {
        final Text text;

        PasswordField(Text text) {
            this.text = text;
        }

        void setValue(EncryptedString value) {
            if (value == null) {
                text.setText("");
            } else {
                // A null array from useChars is shown as an empty field.
                value.useChars((Consumer<char[]>) chars -> text.setTextChars(chars == null ? new char[0] : chars));
            }
        }

        public EncryptedString getPasswordValue() {
            // Read as a char array, so the value is never made into a String.
            char[] chars = text.getTextChars();
            return chars.length == 0 ? new EncryptedString() : new EncryptedString(chars);
        }

        public void addChangeObserver(Runnable observer) {
            text.addModifyListener(e -> observer.run());
        }
    }

    /** The radio buttons that choose the authentication mode. */
    protected static class AuthModeChoice {
        private final List<SshCredentialContainer.AUTH_MODE> modes = new ArrayList<>();
        private final List<Button> buttons = new ArrayList<>();

        void add(SshCredentialContainer.AUTH_MODE mode, Button button) {
            modes.add(mode);
            buttons.add(button);
        }

        void select(SshCredentialContainer.AUTH_MODE mode) {
            for (int i = 0; i < buttons.size(); i++) {
                // Selects the button of the given mode and clears all the others.
                buttons.get(i).setSelection(modes.get(i) == mode);
            }
        }

        public SshCredentialContainer.AUTH_MODE getAuthModeValue() {
            for (int i = 0; i < buttons.size(); i++) {
                // Disposed buttons are skipped. With none selected, the result is PASSWORD.
                if (!buttons.get(i).isDisposed() && buttons.get(i).getSelection()) {
                    return modes.get(i);
                }
            }
            return SshCredentialContainer.AUTH_MODE.PASSWORD;
        }

        public void addChangeObserver(Runnable observer) {
            // Reaches only the buttons added so far.
            for (Button button : buttons) {
                button.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        observer.run();
                    }
                });
            }
        }
    }

    /** A check box. */
    protected static class Toggle {
        final Button button;

        Toggle(Button button) {
            this.button = button;
        }

        public boolean isSelected() {
            // A disposed box counts as not selected.
            return !button.isDisposed() && button.getSelection();
        }

        public void addToggleListener(Consumer<Boolean> listener) {
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The listener receives the state after the click.
                    listener.accept(button.getSelection());
                }
            });
        }
    }
}
