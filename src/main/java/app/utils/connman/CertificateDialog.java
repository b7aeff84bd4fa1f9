package app.utils.connman;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.certs.RootCertSource;
import t3.utils.connman.version.AuthSettings;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * The SSL tab of the connection dialog: whether TLS is used, how the server certificate is
 * checked (any, the system's CAs, an own root CA file), the client certificate with its passphrase,
 * and whether invalid host names are allowed.
 */
public class CertificateDialog extends Composite {
	final Supplier tunnelSettings;
	final Supplier authMechanism;

	Button toggleButton;
	Button acceptAnyButton;
	Button systemCaButton;
	Button selector;
	Text pathText;
	Button optionCheckbox;
	Text certificateFileText;
	Button readPrefCheckbox;
	Text passwordField;
	char passwordEchoChar;
	Control dependentControl;
	Button noPassphraseButton;
	Button invalidHostnamesButton;
	Label x509Label;
	Text x509UserText;
	Link authLink;
	private Button rootCaBrowseButton;
	private Button clientCertBrowseButton;
	/** The settings as last committed: the dialog builds its connection from them after it has closed. */
	private boolean sslEnabled;
	private RootCertSource sslMode = RootCertSource.ACCEPT_ANY;
	private String certificatePath = "";
	private String caPath = "";
	private boolean invalidHostnameAllowed;
	private boolean passphraseless = true;
	private char[] passphrase = new char[0];

	public CertificateDialog(Composite parent, Supplier tunnelSettings, Supplier authMechanism) {
		super(parent, SWT.NONE);
		this.tunnelSettings = tunnelSettings;
		this.authMechanism = authMechanism;
		// Three columns: a radio or checkbox, a text field, then a button. span(3) rows fill a
		// whole line.
		setLayout(new GridLayout(3, false));

		toggleButton = new Button(this, SWT.CHECK);
		toggleButton.setText("Use SSL protocol to connect");
		toggleButton.setLayoutData(span(3));
		toggleButton.addSelectionListener(new SelectionStateListener(this));

		final Label caLabel = new Label(this, SWT.NONE);
		caLabel.setText("Server certificate:");
		caLabel.setLayoutData(span(3));
		acceptAnyButton = new Button(this, SWT.RADIO);
		acceptAnyButton.setText("Accept server self-signed certificates");
		acceptAnyButton.setLayoutData(span(3));
		systemCaButton = new Button(this, SWT.RADIO);
		systemCaButton.setText("Use the root CA certificates of the system");
		systemCaButton.setLayoutData(span(3));
		selector = new Button(this, SWT.RADIO);
		selector.setText("Use own Root CA file:");
		selector.addSelectionListener(new FilterSelectionListener(this));
		pathText = new Text(this, SWT.BORDER);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		rootCaBrowseButton = new Button(this, SWT.PUSH);
		rootCaBrowseButton.setText("Browse...");
		rootCaBrowseButton.addSelectionListener(new RootCaBrowseListener(this));

		optionCheckbox = new Button(this, SWT.CHECK);
		optionCheckbox.setText("Use client certificate:");
		optionCheckbox.addSelectionListener(new ToggleEnableListener(this));
		// This listener is added after ToggleEnableListener, so the client certificate rows update
		// after it has run.
		optionCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateClientCertificate();
			}
		});
		certificateFileText = new Text(this, SWT.BORDER);
		certificateFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		clientCertBrowseButton = new Button(this, SWT.PUSH);
		clientCertBrowseButton.setText("Browse...");
		clientCertBrowseButton.addSelectionListener(new CertificateBrowseListener(this));

		readPrefCheckbox = new Button(this, SWT.CHECK);
		readPrefCheckbox.setText("Passphrase:");
		readPrefCheckbox.addSelectionListener(new ReadOnlyToggleListener(this));
		passwordField = new Text(this, SWT.BORDER | SWT.PASSWORD);
		passwordField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The field's echo char as created, taken before anything changes it.
		passwordEchoChar = passwordField.getEchoChar();
		dependentControl = passwordField;
		final ToolBar toolBar = new ToolBar(this, SWT.FLAT);
		final ToolItem showItem = new ToolItem(toolBar, SWT.PUSH);
		showItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		showItem.addSelectionListener(new PasswordVisibilityListener(this, showItem));

		noPassphraseButton = new Button(this, SWT.CHECK);
		noPassphraseButton.setText("The client certificate has no passphrase");
		noPassphraseButton.setLayoutData(span(3));
		noPassphraseButton.addSelectionListener(new ToggleFlagListener(this));

		invalidHostnamesButton = new Button(this, SWT.CHECK);
		invalidHostnamesButton.setText("Allow invalid hostnames");
		invalidHostnamesButton.setLayoutData(span(3));

		x509Label = new Label(this, SWT.NONE);
		x509Label.setText("X.509 user name:");
		x509UserText = new Text(this, SWT.BORDER);
		x509UserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		authLink = new Link(this, SWT.NONE);
		authLink.setText("X.509 authentication is selected on the Authentication tab.");
		authLink.setLayoutData(span(3));

		// Starts with "accept any" chosen, X.509 hidden and every TLS control disabled, since the
		// SSL checkbox starts unticked.
		acceptAnyButton.setSelection(true);
		setX509Visible(false);
		applyVisibility(false);
	}

	private static GridData span(int columns) {
		return new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1);
	}

	/**
	 * Enables the TLS settings when TLS is used.
	 */
	void applyVisibility(boolean enabled) {
		for (final Control c : new Control[] { acceptAnyButton, systemCaButton, selector, optionCheckbox,
				invalidHostnamesButton, x509UserText }) {
			c.setEnabled(enabled);
		}
		// With SSL off, the root CA row is disabled even when its radio stays chosen.
		handleSelection(enabled && selector.getSelection());
		updateClientCertificate();
	}

	/**
	 * Enables the root CA file row when an own root CA file is chosen.
	 */
	void handleSelection(boolean ownRootCa) {
		final boolean enabled = ownRootCa && toggleButton.getSelection();
		pathText.setEnabled(enabled);
		rootCaBrowseButton.setEnabled(enabled);
	}

	void setPassphraseEnabled(boolean enabled) {
		// The passphrase checkbox needs the client certificate and SSL ticked. The field also
		// needs the passphrase checkbox ticked.
		readPrefCheckbox.setEnabled(enabled && optionCheckbox.getSelection() && toggleButton.getSelection());
		passwordField.setEnabled(enabled && readPrefCheckbox.getSelection() && optionCheckbox.getSelection()
				&& toggleButton.getSelection());
	}

	void setReplicaReadPrefEnabled(boolean enabled) {
		// The selection is inverted: passing true clears "no passphrase", and false ticks it.
		noPassphraseButton.setSelection(!enabled);
	}

	public void enableSslControls(boolean enabled) {
		toggleButton.setSelection(enabled);
		applyVisibility(enabled);
	}

	/**
	 * Enables the client certificate rows as the checkboxes say.
	 */
	public void updateClientCertificate() {
		final boolean enabled = optionCheckbox.getSelection() && toggleButton.getSelection();
		certificateFileText.setEnabled(enabled);
		clientCertBrowseButton.setEnabled(enabled);
		noPassphraseButton.setEnabled(enabled);
		// A ticked "no passphrase" box disables both passphrase controls.
		setPassphraseEnabled(!noPassphraseButton.getSelection());
	}

	public void setAuthLinkVisible(boolean visible) {
		authLink.setVisible(visible);
	}

	public void setSslButtonEnabled(boolean enabled) {
		toggleButton.setEnabled(enabled);
	}

	public void setX509Visible(boolean visible) {
		x509Label.setVisible(visible);
		x509UserText.setVisible(visible);
		if (visible) {
			// X.509 authentication needs TLS and a client certificate.
			optionCheckbox.setSelection(true);
			// This ticks SSL and recomputes the enabled states, which now take in the client
			// certificate ticked just above.
			enableSslControls(true);
		}
	}

	public void setClientCertButtonEnabled(boolean enabled) {
		optionCheckbox.setEnabled(enabled);
		updateClientCertificate();
	}

	public boolean isSslSelected() {
		return toggleButton.getSelection();
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public RootCertSource getSslMode() {
		return sslMode;
	}

	private RootCertSource selectedSslMode() {
		// The own-file choice wins, then the system CAs. With neither chosen, the mode is
		// ACCEPT_ANY.
		if (selector.getSelection()) {
			return RootCertSource.FROM_FILE;
		}
		if (systemCaButton.getSelection()) {
			return RootCertSource.FROM_OS;
		}
		return RootCertSource.ACCEPT_ANY;
	}

	public String getCertificatePath() {
		return certificatePath;
	}

	public String getKeyPath() {
		return getCertificatePath();
	}

	public String getPemFilePath() {
		return getCertificatePath();
	}

	public String getCaPath() {
		return caPath;
	}

	public String getCaFilePath() {
		return getCaPath();
	}

	public boolean isInvalidHostnameAllowed() {
		return invalidHostnameAllowed;
	}

	public boolean isPassphraseless() {
		return passphraseless;
	}

	public char[] getPassphrase() {
		// Returns the committed array itself.
		return passphrase;
	}

	public String getX509User() {
		// Read live from the text field and trimmed, unlike the values taken by commit.
		return x509UserText.getText().trim();
	}

	/**
	 * Shows the TLS settings of a connection.
	 */
	public void loadSettings(AuthSettings settings) {
		// With no settings, every control stays as it is.
		if (settings == null) {
			return;
		}
		final RootCertSource source = settings.getAuthMechanism();
		// A null source shows "accept any", and FROM_RESOURCE is shown as the own root CA file
		// choice.
		acceptAnyButton.setSelection(source == null || source == RootCertSource.ACCEPT_ANY);
		systemCaButton.setSelection(source == RootCertSource.FROM_OS);
		selector.setSelection(source == RootCertSource.FROM_FILE || source == RootCertSource.FROM_RESOURCE);
		final char[] passphrase = settings.getCertificatePassword();
		passwordField.setTextChars(passphrase == null ? new char[0] : passphrase);
		// A null or empty passphrase counts as none, so exactly one of the two checkboxes is
		// ticked.
		readPrefCheckbox.setSelection(passphrase != null && passphrase.length > 0);
		noPassphraseButton.setSelection(passphrase == null || passphrase.length == 0);
		// Only certificate auth ticks the client certificate. Otherwise the checkbox keeps its
		// current state.
		if (settings.isCertificateAuth()) {
			optionCheckbox.setSelection(true);
			x509UserText.setText(settings.getUsername() == null ? "" : settings.getUsername());
		}
		// The SSL checkbox is not set from the settings, so the current SSL state decides the
		// enabled states.
		applyVisibility(toggleButton.getSelection());
	}

	/**
	 * Brings the enabled states in line with the current selections and keeps the settings shown.
	 */
	public void commit() {
		// The enabled states are refreshed first, then the committed values are taken from the
		// controls.
		applyVisibility(toggleButton.getSelection());
		sslEnabled = toggleButton.getSelection();
		sslMode = selectedSslMode();
		// Paths of unticked options commit as empty strings, so stale text in disabled fields is
		// not kept.
		certificatePath = optionCheckbox.getSelection() ? certificateFileText.getText().trim() : "";
		caPath = selector.getSelection() ? pathText.getText().trim() : "";
		invalidHostnameAllowed = invalidHostnamesButton.getSelection();
		passphraseless = noPassphraseButton.getSelection();
		// Without a passphrase, an empty array is committed and the field's text is ignored.
		passphrase = passphraseless ? new char[0] : passwordField.getTextChars();
	}
}
