package app.eldanex.gui.ssh;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import app.utils.ssh.SshCredentialContainer.AUTH_MODE;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.credential.SshCredentialView;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.features.PolicyReader;

/**
 * Form for one SSH profile: its name, the SSH server, the user and either a password or a private
 * key file with an optional passphrase. The authentication mode and the passphrase switch are
 * written to the profile as they change; the other fields when {@link #commit()} is called.
 */
class SshProfileForm extends Composite {

  /**
   * Whether the form can be changed; a disabled form is read-only.
   */
  static class EditState {
    private boolean readOnly;

    boolean isReadOnly() {
      return readOnly;
    }
  }

  protected final SshCredentialView profile;
  /** Names of the other profiles, which this one may not take. */
  protected final Set profileNames;
  protected final EditState editState = new EditState();

  protected Text nameText;
  protected Text hostText;
  protected Text portText;
  protected Text userText;
  protected Button passwordRadio;
  protected Text passwordText;
  protected Button keyRadio;
  protected Text keyPathText;
  protected Button browseButton;
  protected Button usePassphraseCheck;
  protected Text passphraseText;
  /** Shows or hides the passphrase. */
  protected Button button;

  /**
   * Bullet mask on macOS and Windows, '*' elsewhere; used when the Show button hides the
   * passphrase again.
   */
  private final char maskChar = (Platform2.isMac() || Platform2.isWindows()) ? '\u25CF' : '*';

  /**
   * Takes an SshCredential, so the casts back to SshCredential for the name always hold. The order
   * matters: loadFields and refreshEnabled both touch every widget, so the controls must exist
   * first.
   */
  SshProfileForm(Composite parent, SshCredential profile, Set profileNames) {
    super(parent, SWT.NONE);
    this.profile = profile;
    this.profileNames = profileNames;
    setLayout(new GridLayout(3, false));
    buildControls();
    loadFields();
    refreshEnabled();
  }

  private void buildControls() {
    label("Profile name:");
    nameText = text(SWT.BORDER, 2);

    label("SSH address:");
    hostText = text(SWT.BORDER, 1);
    Composite portLine = new Composite(this, SWT.NONE);
    GridLayout portLayout = new GridLayout(2, false);
    portLayout.marginWidth = 0;
    portLayout.marginHeight = 0;
    portLine.setLayout(portLayout);
    new Label(portLine, SWT.NONE).setText("Port:");
    portText = new Text(portLine, SWT.BORDER);
    // Five characters fit any port up to 65535. The value is still checked by validate.
    portText.setTextLimit(5);
    GridData portData = new GridData(SWT.FILL, SWT.CENTER, false, false);
    portData.widthHint = 60;
    portText.setLayoutData(portData);

    label("SSH user name:");
    userText = text(SWT.BORDER, 2);

    passwordRadio = radio("Password:", AUTH_MODE.PASSWORD);
    passwordText = text(SWT.BORDER | SWT.PASSWORD, 2);

    keyRadio = radio("Private key:", AUTH_MODE.PRIVATE_KEY);
    keyPathText = text(SWT.BORDER, 1);
    browseButton = new Button(this, SWT.PUSH);
    browseButton.setText("Browse...");
    browseButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setText("Select the SSH private key");
        String file = dialog.open();
        if (file != null) {
          keyPathText.setText(file);
        }
      }
    });

    usePassphraseCheck = new Button(this, SWT.CHECK);
    usePassphraseCheck.setText("Passphrase:");
    usePassphraseCheck.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The switch goes to the profile at once because refreshEnabled reads it from the profile,
        // not from the checkbox.
        profile.setUsePrivateKeyPassword(usePassphraseCheck.getSelection());
        refreshEnabled();
      }
    });
    passphraseText = text(SWT.BORDER | SWT.PASSWORD, 1);
    button = new Button(this, SWT.PUSH);
    button.setText("Show");
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // An echo char of '\0' means the text is shown in clear, so this toggles between clear and
        // masked.
        boolean shown = passphraseText.getEchoChar() == '\0';
        passphraseText.setEchoChar(shown ? maskChar : '\0');
        button.setText(shown ? "Show" : "Hide");
      }
    });
    // Passwords may not be shown in installations that forbid it.
    if (PolicyReader.isPasswordDisplayDisabled()) {
      // The button is hidden rather than disabled, so refreshEnabled can still enable it without
      // making it visible.
      button.setVisible(false);
    }
  }

  private void label(String text) {
    new Label(this, SWT.NONE).setText(text);
  }

  private Text text(int style, int span) {
    Text text = new Text(this, style);
    // The grid has three columns, so a span of 2 fills the rest of the row after its label.
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
    return text;
  }

  private Button radio(String text, AUTH_MODE mode) {
    Button radio = new Button(this, SWT.RADIO);
    radio.setText(text);
    radio.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Radio buttons fire for both the one deselected and the one selected; only the newly
        // selected mode is acted on.
        if (radio.getSelection()) {
          onAuthModeChanged(mode);
        }
      }
    });
    return radio;
  }

  /**
   * The field is cleared first, so a null secret or null chars leave it empty. The chars go
   * straight into the widget, never through a String.
   */
  private static void setSecret(Text text, EncryptedString value) {
    text.setText("");
    if (value != null) {
      value.useChars(chars -> {
        if (chars != null) {
          text.setTextChars(chars);
        }
      });
    }
  }

  /**
   * An empty field gives an empty EncryptedString, not null, so clearing the field clears the
   * stored secret.
   */
  private static EncryptedString readSecret(Text text) {
    char[] chars = text.getTextChars();
    return chars.length == 0 ? new EncryptedString() : new EncryptedString(chars);
  }

  private void loadFields() {
    nameText.setText(((SshCredential) profile).getName() == null ? "" : ((SshCredential) profile).getName());
    ServerAddress2 server = profile.getServerDescription();
    hostText.setText(server == null || server.getHost() == null ? "" : server.getHost());
    // Without a server description the port shows the standard SSH port 22. A server with a null
    // host still shows its port.
    portText.setText(server == null ? "22" : Integer.toString(server.getPort()));
    userText.setText(profile.getUsername() == null ? "" : profile.getUsername());
    // Every mode other than PRIVATE_KEY is shown as password mode.
    boolean keyMode = profile.getAuthMode() == AUTH_MODE.PRIVATE_KEY;
    passwordRadio.setSelection(!keyMode);
    keyRadio.setSelection(keyMode);
    setSecret(passwordText, profile.getSshPassword());
    keyPathText.setText(profile.getPrivateKeyPath() == null ? "" : profile.getPrivateKeyPath());
    usePassphraseCheck.setSelection(profile.isUsePrivateKeyPassword());
    setSecret(passphraseText, profile.getPrivateKeyPassword());
  }

  /**
   * Called when the user picks another way of authenticating.
   */
  protected void onAuthModeChanged(AUTH_MODE mode) {
    profile.setAuthMode(mode);
    refreshEnabled();
  }

  /**
   * Enables the fields that belong to the chosen authentication mode.
   */
  protected void refreshEnabled() {
    // Read-only disables everything. The passphrase field and Show button also need key mode and
    // the profile's passphrase switch.
    boolean editable = !editState.isReadOnly();
    boolean keyMode = profile.getAuthMode() == AUTH_MODE.PRIVATE_KEY;
    nameText.setEnabled(editable);
    hostText.setEnabled(editable);
    portText.setEnabled(editable);
    userText.setEnabled(editable);
    passwordRadio.setEnabled(editable);
    keyRadio.setEnabled(editable);
    passwordText.setEnabled(editable && !keyMode);
    keyPathText.setEnabled(editable && keyMode);
    browseButton.setEnabled(editable && keyMode);
    usePassphraseCheck.setEnabled(editable && keyMode);
    passphraseText.setEnabled(editable && keyMode && profile.isUsePrivateKeyPassword());
    button.setEnabled(editable && keyMode && profile.isUsePrivateKeyPassword());
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // readOnly must be set before refreshEnabled, which reads it.
    editState.readOnly = !enabled;
    refreshEnabled();
  }

  /**
   * What keeps the entered values from being saved, or null when they are complete.
   */
  String validate() {
    // The checks run in order and the first failure is the message shown. The name is compared
    // stripped and case-sensitively.
    String name = nameText.getText().strip();
    if (name.isEmpty()) {
      return "Enter a name for the profile.";
    }
    if (profileNames.contains(name)) {
      return "A profile named '" + name + "' already exists.";
    }
    if (hostText.getText().strip().isEmpty()) {
      return "Enter the address of the SSH server.";
    }
    // parsePort gives null for text that is no valid port; commit relies on this check having
    // passed.
    if (ServerAddress2.parsePort(portText.getText().strip()) == null) {
      return "Enter a valid port number.";
    }
    if (userText.getText().strip().isEmpty()) {
      return "Enter the SSH user name.";
    }
    // A password may be left empty. Only key mode needs a key path, and the passphrase is never
    // required.
    if (keyRadio.getSelection() && keyPathText.getText().strip().isEmpty()) {
      return "Select the private key file.";
    }
    return null;
  }

  /**
   * Writes the entered values into the profile.
   */
  void commit() {
    ((SshCredential) profile).setName(nameText.getText().strip());
    // Expects validate() to have returned null; otherwise parsePort may give null here.
    profile.setServerDescription(new ServerAddress2(hostText.getText().strip(), ServerAddress2.parsePort(portText.getText().strip())));
    profile.setUsername(userText.getText().strip());
    profile.setAuthMode(keyRadio.getSelection() ? AUTH_MODE.PRIVATE_KEY : AUTH_MODE.PASSWORD);
    // Both secrets are written whatever the mode, so the unused one is kept in the profile.
    profile.setSshPassword(readSecret(passwordText));
    profile.setPrivateKeyPath(keyPathText.getText().strip());
    profile.setUsePrivateKeyPassword(usePassphraseCheck.getSelection());
    profile.setPrivateKeyPassword(readSecret(passphraseText));
  }
}
