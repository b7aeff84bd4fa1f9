/*
 * Builds the authentication section of a connection dialog. A mode combo sits on top, with a stack
 * of per-mode credential panels below it, a hidden license warning and a database-visibility pane.
 * Settings are held twice, as plain model fields and as widget values: readContext fills the
 * fields from a ConnectionContext, updateControls pushes them into every panel,
 * collectFromControls pulls them back from the panel of the selected mode, and applyTo writes the
 * fields onto a Connection4. onAuthModeChanged, fired by the combo, swaps the visible panel,
 * carries the user name and secret across, and adjusts the hosting CertificateDialog when
 * dialogSupplier yields one. The usual order is loadContext, user edits, collectFromControls, then
 * applyTo.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.Supplier;

import app.utils.Platform2;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.FeatureFlags;
import app.utils.gui.EnumCombo;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.FormLayouts;
import app.utils.gui.LabelLinkComposite;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.eldanex.gui.AppWindow;
import t3.common.certificates.AccountLicense;
import t3.common.license.LicenseManager2;
import t3.utils.features.PolicyReader;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Lays out its own children in a four-column grid, and grid cells fill in creation order. So the
 * order of the create calls in the constructor is the top-to-bottom order on screen, and each row
 * they add must fill up to four columns.
 */
public class AuthenticationPanel extends Composite
{
	EnumCombo authModeCombo;
	Link securityWarningLink;
    Composite visibilityPane;
	
	IdTokenPanel idTokenPanel;
	Composite stackContainer;
	Composite noAuthPanel;
	ServerCredentialsPanel serverCredentialsPanel;

	Composite ldapPanel;
	Composite awsPanel;
	Composite kerberosPanel;	
	Composite x509Panel;

	private Text userNameField;
	Text passwordField;
	private Text accessKeyIdField;
	Text secretAccessKeyField;
	Button sessionTokenCheckbox;
	private Label sessionTokenLabel;
	private Text sessionTokenField;
	private Text ldapUserNameField;
	Text ldapPasswordField;

    Button overrideDefaultsCheckbox;
    ToolBar serviceNameInfo;
    private Label serviceNameLabel;
    private Label realmLabel;
    private Label kdcLabel;
    private Text serviceNameField;
    private Text realmField;
    private Text kdcField;
    private Button canonicalizeCheckbox;
	
	private Label databasesLabel;
	Button manualDatabasesCheckbox;
	private Text databasesField;
    private Label databasesHintLabel;
    Button showRoleDatabasesCheckbox;
    Button showAuthDatabaseCheckbox;
	
	/**
	 * SWT treats an echo char of '\0' as "show the text unmasked"; this value is only handed to
	 * ServerCredentialsPanel together with maskChar.
	 */
	private final char nullChar = '\0';
	/**
	 * Blank final, assigned in the constructor before any panel that reads it is built: a filled
	 * circle on macOS and Windows, '*' elsewhere.
	 */
	final char maskChar;
	
	/**
	 * Read once per panel. When true, the reveal toggles in the Kerberos, AWS and LDAP panels are
	 * disabled and their info text gets an explanatory prefix; the flag is also passed to
	 * ServerCredentialsPanel.
	 */
	private final boolean revealDisabled = PolicyReader.isPasswordDisplayDisabled();

	/**
	 * The model fields from here down are separate from the widgets. They change only through
	 * readContext, collectFromControls and the plain setters, and applyTo reads only them, never
	 * the widgets.
	 */
	private AuthMechanism authMode = AuthMechanism.DEFAULT;
	private String authDatabase;
	private String userName;
	private char[] password = new char[0];
	/**
	 * Database names typed by hand for non-admin users. After collectFromControls this is an empty
	 * array whenever the manual checkbox is off.
	 */
	private String[] visibleDatabases;
	private String realm;
	private String kdc;
	private String serviceName;
	private boolean canonicalizeHostname;
	private String sessionToken;
	/**
	 * Model copies of the two show checkboxes: updateControls copies these flags into the boxes,
	 * and collectFromControls copies the box states back.
	 */
	boolean showRoleDatabases;
	boolean showAuthDatabase;
	/**
	 * Yields the hosting CertificateDialog or null. Every use calls get() and checks for null
	 * first, so the panel also works with a supplier that returns nothing.
	 */
	Supplier dialogSupplier;
	/** Opens the SSL tab of the hosting dialog when the X.509 hint link is clicked; may be null. */
	Runnable sslTabOpener;
	private LabelLinkComposite licenseWarning;
	/**
	 * Read from the context's isUseSrv and handed to IdTokenPanel at construction. It is updated
	 * from that panel only when OIDC is the collected mode.
	 */
	private boolean useIdToken;
	
	/**
	 * readContext must run before any widget is built because IdTokenPanel takes useIdToken when
	 * it is created. The widgets are not filled from the model here; loadContext or updateControls
	 * does that later.
	 */
	public AuthenticationPanel(Composite parent, Supplier dialogSupplier, Supplier context) {
		super(parent, SWT.NONE);
	
		this.dialogSupplier = dialogSupplier;
		// The supplier's value is cast to ConnectionContext, so any other type fails here with a
		// ClassCastException.
		readContext((ConnectionContext) context.get());
		
        setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).marginSize(10, 10).spacing(5, 5).margins(0, 0, 0, 0).build());

        createAuthModePanel(this);
        
        stackContainer = new Composite(this, SWT.NONE);
        // Spans all four columns and grabs space both ways, so the active credential panel gets
        // the free room of the section.
        stackContainer.setLayoutData(LayoutDataBuilder.createDefault().span(4, 1).indent(0, 5).grab(true, true).build());
        // StackLayout shows only the child set as topControl; onAuthModeChanged changes that
        // choice.
        StackLayout layout = new StackLayout();
        stackContainer.setLayout(layout);

        // Must precede createKerberosPanel and the ServerCredentialsPanel constructor, which both
        // read maskChar; a method reading a blank final before this assignment would see '\0'.
        maskChar = (Platform2.isMac() || Platform2.isWindows()) ? '\u25CF' : '*';

        // The creation order of the stack children has no visual effect, since only topControl is
        // shown. The panel fields are kept so onAuthModeChanged can pick among them.
        idTokenPanel = new IdTokenPanel(stackContainer, useIdToken);
		noAuthPanel = createNoAuthPanel(stackContainer);
		serverCredentialsPanel = new ServerCredentialsPanel(stackContainer, nullChar, maskChar, revealDisabled);
		kerberosPanel = createKerberosPanel(stackContainer);
		awsPanel = createAwsPanel(stackContainer);
		ldapPanel = createLdapPanel(stackContainer);
		x509Panel = createX509Panel(stackContainer);
		
		// The empty NONE panel is shown first, matching the combo's initial NONE selection.
		layout.topControl = noAuthPanel;

        // Created after the stack and before the visibility pane, so the warning appears between
        // them; it stays hidden until a restricted mode is chosen.
        createLicenseWarning(this);

        visibilityPane = createVisibilityPanel(this);
        // setVisibilityVisible later casts this layout data to GridData to toggle exclude, so it
        // must remain a GridData.
        visibilityPane.setLayoutData(LayoutDataBuilder.createDefault().span(4, 1).build());
	}
	
	private void createLicenseWarning(Composite parent) {
        // Starts with empty text and hidden; showLicenseWarning fills in the text and the link
        // callback each time it shows the warning.
        licenseWarning = new LabelLinkComposite(parent, "", GuiIcon.Warning, null, SWT.WRAP);
        licenseWarning.setVisible(false);   
	}

    /**
     * Adds a label (one column), the combo (three), the security link (four) and a separator
     * (four) straight into parent, so parent must have four columns. Returns parent itself, not a
     * new composite.
     */
    public Composite createAuthModePanel(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Authentication Mode:");

        List<AuthMechanism> supportedAuthentications = new ArrayList<AuthMechanism>();
        supportedAuthentications.add(AuthMechanism.NONE);
        supportedAuthentications.add(AuthMechanism.SHA256);
        supportedAuthentications.add(AuthMechanism.SHA1);
        supportedAuthentications.add(AuthMechanism.X509);
        // NONE, SHA256, SHA1 and X509 are always offered. KERBEROS, LDAP and MONGODB_AWS are added
        // only when ROBO is disabled, and OIDC needs that plus MONGODB_OIDC. With ROBO on, the
        // list has four entries.
        if (!FeatureFlags.ROBO.isEnabled()) {
        	supportedAuthentications.add(AuthMechanism.KERBEROS);
        	supportedAuthentications.add(AuthMechanism.LDAP);
        	supportedAuthentications.add(AuthMechanism.MONGODB_AWS);
        	if (FeatureFlags.MONGODB_OIDC.isEnabled()) {
        		supportedAuthentications.add(AuthMechanism.OIDC);
        	}
        }
        // Entry labels come from getDisplayNameWithLicenseRestriction, the same string
        // onAuthModeChanged searches to decide whether to show the license warning.
        authModeCombo = new EnumCombo(parent, supportedAuthentications, AuthMechanism.NONE, mode -> ((AuthMechanism) mode).getDisplayNameWithLicenseRestriction());
        authModeCombo.setLayoutData(LayoutDataBuilder.createDefault().span(3, 1).grab(true, false).build());
        // Every selection change runs onAuthModeChanged, which asks the combo for both the
        // previous and the new value.
        authModeCombo.addChangeListener(mode -> onAuthModeChanged());
        
        securityWarningLink = new Link(parent, SWT.NONE);
        // Its visibility and its GridData exclude flag are set by onAuthModeChanged, so a hidden
        // warning takes no space.
        securityWarningLink.setLayoutData(LayoutDataBuilder.createDefault().span(4, 1).build());
        securityWarningLink.setFont(FontManager.getFontForDisplay(FontKeys.SPECIAL_INFO_MESSAGE_FONT, Display.getCurrent()));
        securityWarningLink.setText("You have chosen an authentication method which might make your MongoDB instance vulnerable to attacks.\nPlease refer to the <a>MongoDB Security Checklist</a> to help secure your database(s).");
        securityWarningLink.addSelectionListener(new UrlLaunchListener(this));

		SwtUtils.createSeparator(parent, new Point(4, 1), new Point(0, 5));
        
        return parent;
    }

	/**
	 * An empty composite; showing it in the stack leaves the credential area blank for NONE.
	 */
	private Composite createNoAuthPanel(Composite parent)
	{
        return new Composite(parent, SWT.NONE);
	}
	
	public Composite getNoAuthPanel()
	{
		return noAuthPanel;
	}

	public void setServerUserName(String userName) {
		serverCredentialsPanel.setUserName(userName);
	}

	public void setServerAuthDatabase(String authDatabase) {
		serverCredentialsPanel.setAuthDb(authDatabase);
	}

	public void setServerPassword(char[] password) {
		serverCredentialsPanel.setPassword(password);
	}
	
	/**
	 * strip() removes leading and trailing Unicode whitespace, so " admin " comes back as "admin";
	 * the password getter below returns its chars unstripped.
	 */
	public String getServerUserName() {
		return serverCredentialsPanel.getUserName().strip();
	}
	
	public String getServerAuthDatabase() {
		return serverCredentialsPanel.getAuthDb().strip();
	}
	
	public char[] getServerPassword() {
		return serverCredentialsPanel.getPassword();
	}

    /**
     * Reads IdTokenPanel live, while the useIdToken field is a snapshot taken by readContext or
     * collectAuthMode.
     */
    public boolean isUseIdToken() {
        return idTokenPanel.isUseIdToken();
    }

	
	/**
	 * Four-column rows: user name, password with toggle and info, an alignment row, the override
	 * checkbox, then service name, realm, KDC and canonicalization. The rows after the checkbox
	 * start hidden.
	 */
	private Composite createKerberosPanel(Composite parent)
	{
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().columns(4).spacing(5, 5).build());
		
        // Row 1
        new Label(panel, SWT.NONE).setText("User name:");
        userNameField = (Text) WidgetFactory2.textFactory.createWidget(panel);
        userNameField.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        userNameField.addModifyListener(event -> {
        		String oldValue = userNameField.getText();
	        	String newValue = oldValue;
	        	int separatorIndex = newValue.indexOf('@');
	        	if (separatorIndex >= 0) {
	        		// substring(separatorIndex) includes the '@' itself, which upper-casing leaves
	        		// unchanged.
	        		newValue = newValue.substring(0, separatorIndex) + newValue.substring(separatorIndex).toUpperCase();
	        	}
	        	// setText fires this listener again. On that second pass the text is already
	        	// upper-cased, so the values match and no further setText happens.
	        	if (!newValue.equals(oldValue)) {
	        		// must change and restore the caret position to prevent it from jumping to the end
	        		int selection = userNameField.getSelection().x;
	        		userNameField.setText(newValue);
	        		userNameField.setSelection(selection);
	        	}
        	});
        
        // Row 2
        new Label(panel, SWT.NONE).setText("Password (optional):");
        Composite passwordPane = new Composite(panel, SWT.NONE);
        passwordPane.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        passwordPane.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0).spacing(0, 5).margins(0, 0, 0, 0).build());
        passwordField = (Text) WidgetFactory2.textFactory.createWidget(passwordPane);
        passwordField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).grab(true, false).span(1, 1).build());
        // Masked directly with maskChar, while the AWS and LDAP secrets use passwordTextFactory
        // instead.
        passwordField.setEchoChar(maskChar);
        ToolBar passwordToolBox = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(passwordPane);
        passwordToolBox.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem togglePasswordItem = new ToolItem(passwordToolBox, SWT.PUSH);
        togglePasswordItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        togglePasswordItem.addSelectionListener(new PasswordEchoToggleListener(this, togglePasswordItem));
        String message = "In most cases, you won't have to provide the password when using Kerberos authentication.\n\n" +
        		"However, in some cases, Studio 3T might have to request a Kerberos ticket in your name from the KDC.\n\n" +
        		"Passwords are encrypted for storage.\n\n" +
        		"If you preferred we didn't store the password, leave this field blank.\n" + 
        		"You will then be prompted for a password on demand.";
        // With reveal disabled, the toggle is greyed out and the explanation is put in front of
        // the tooltip, which is 200 pixels wide.
        if (revealDisabled){
        	togglePasswordItem.setEnabled(false); 
        	message = "The option to reveal passwords has been disabled in this installation.\n\n" + message;
        }
        SwtUtils.createInfoToolItem(passwordToolBox, message, 200);

        // Row 3
        Label placeholderLabel = new Label(panel, SWT.NONE);
        placeholderLabel.setText("Authentication Mode:");
        placeholderLabel.setVisible(false);
        new Label(panel, SWT.NONE);
        new Label(panel, SWT.NONE);
        new Label(panel, SWT.NONE);

        // Row 4
        overrideDefaultsCheckbox = new Button(panel, SWT.CHECK);
        overrideDefaultsCheckbox.setLayoutData(LayoutDataBuilder.create().span(4, 1).build());
        overrideDefaultsCheckbox.setText("Override default settings");
        overrideDefaultsCheckbox.addSelectionListener(new OverrideDefaultsListener(this));
        
        // Row 5
        serviceNameLabel = new Label(panel, SWT.NONE);
        serviceNameLabel.setText("Service Name:");
        serviceNameField = (Text) WidgetFactory2.textFactory.createWidget(panel);
        // Spans two columns so the info toolbar created next takes the fourth.
        serviceNameField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        serviceNameInfo = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(panel);
        serviceNameInfo.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        SwtUtils.createInfoToolItem(serviceNameInfo, "This is used when the service's name is different that the default 'mongodb'.");

        //Row 6
        realmLabel = new Label(panel, SWT.NONE);
        realmLabel.setText("REALM:");
        realmField = (Text) WidgetFactory2.textFactory.createWidget(panel);
        realmField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        
        // Row 7
        kdcLabel = new Label(panel, SWT.NONE);
        kdcLabel.setText("KDC:");
        kdcField = (Text) WidgetFactory2.textFactory.createWidget(panel);
        kdcField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        
        // Row 8
        canonicalizeCheckbox = new Button(panel, SWT.CHECK);
        canonicalizeCheckbox.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(4, 1).build());
        canonicalizeCheckbox.setText("Enable hostname canonicalization");
        
        // Hidden only, without GridData exclude, so these rows keep their space when the override
        // box is off.
        setKerberosControlsVisible(false);
		return panel;
	}
	
	/**
	 * Toggles the widgets of the override rows (rows 5 to 8) but not the override checkbox itself.
	 * Only setVisible is used, so the grid still reserves their space.
	 */
	public void setKerberosControlsVisible(boolean b) {
		serviceNameLabel.setVisible(b);
		serviceNameField.setVisible(b);
		serviceNameInfo.setVisible(b);
		realmLabel.setVisible(b);
		realmField.setVisible(b);
		kdcLabel.setVisible(b);
		kdcField.setVisible(b);
		canonicalizeCheckbox.setVisible(b);
	}

	public void setKerberosUserName(String userName) {
		userNameField.setText(userName);
	}
	
	public void setKerberosPassword(char[] password) {
		passwordField.setTextChars(password);
	}
	
	public void setKdc(String kdc) {
		kdcField.setText(kdc);
	}

	public void setRealm(String realm) {
		realmField.setText(realm);
	}

	public void setServiceName(String serviceName) {
		serviceNameField.setText(serviceName);
	}
	
	public void setOverrideSelected(boolean selected) {
		overrideDefaultsCheckbox.setSelection(selected);
	}
	
	public void setCanonicalizeSelected(boolean selected) {
		canonicalizeCheckbox.setSelection(selected);
	}

	/**
	 * These Kerberos getters strip surrounding whitespace; getKerberosPassword does not.
	 */
	public String getRealm() {
		return realmField.getText().strip();
	}

	public String getServiceName() {
		return serviceNameField.getText().strip();
	}
	
	public String getKdc() {
		return kdcField.getText().strip();
	}
	
	public boolean isCanonicalizeSelected() {
		return canonicalizeCheckbox.getSelection();
	}
	
	public String getKerberosUserName() {
		return userNameField.getText().strip();
	}
	
	public char[] getKerberosPassword() {
		return passwordField.getTextChars();
	}
	
	public Composite getKerberosPanel()
	{
		return kerberosPanel;
	}
	
	/**
	 * Rows hold the access key ID, the secret key with reveal toggle and info, a spacer, the
	 * session-token checkbox, and the optional session-token row, which starts hidden.
	 */
	private Composite createAwsPanel(Composite parent)
	{
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().columns(4).spacing(5, 5).build());
		
        // Row 1
        new Label(panel, SWT.NONE).setText("Access Key ID:");
        accessKeyIdField = (Text) WidgetFactory2.textFactory.createWidget(panel);
        accessKeyIdField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        
        // Row 2
        new Label(panel, SWT.NONE).setText("Secret Access Key:");
        Composite secretKeyPane = new Composite(panel, SWT.NONE);
        secretKeyPane.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        secretKeyPane.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0).spacing(0, 5).margins(0, 0, 0, 0).build());
        // Created by passwordTextFactory, so masking comes from that factory rather than an
        // explicit setEchoChar.
        secretAccessKeyField = (Text) WidgetFactory2.passwordTextFactory.createWidget(secretKeyPane);
        secretAccessKeyField.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).span(1, 1).build());
        ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(secretKeyPane);
        toolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem toggleVisibilityItem = new ToolItem(toolbar, SWT.PUSH);
        toggleVisibilityItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        toggleVisibilityItem.addSelectionListener(new PasswordVisibilityToggleListener(this, toggleVisibilityItem));
        String message = "Secret access keys are encrypted for storage.\n\n" +
        		"If you prefer we didn't store the key, leave this field blank.\n" +
        		"You will then be prompted for a secret key when you attempt to connect to the server.";
        // Same reveal policy as the Kerberos panel: the toggle is disabled and the tooltip gets
        // the prefix.
        if (revealDisabled){ 
        	toggleVisibilityItem.setEnabled(false); 
        	message = "The option to reveal passwords has been disabled in this installation.\n\n" + message;
        }
        SwtUtils.createInfoToolItem(toolbar, message, 200);

        // Row 3
        createSpacer(panel, 4);
        
        // Row 4
        sessionTokenCheckbox = new Button(panel, SWT.CHECK);
        sessionTokenCheckbox.setLayoutData(LayoutDataBuilder.create().span(4, 1).build());
        sessionTokenCheckbox.setText("Include session token");
        // SettingsToggleListener receives the panel; setSessionTokenVisible is the method that
        // shows or hides the token row.
        sessionTokenCheckbox.addSelectionListener(new SettingsToggleListener(this));
        
        // Row 5
        sessionTokenLabel = new Label(panel, SWT.NONE);
        sessionTokenLabel.setText("Session Token (optional):");
        // Hidden at creation; updateControls later sets its visibility from the checkbox state.
        sessionTokenLabel.setVisible(false);
        sessionTokenField = (Text) WidgetFactory2.textFactory.createWidget(panel);
        // Spans two columns, leaving the fourth column of the row empty.
        sessionTokenField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        sessionTokenField.setVisible(false);

        return panel;
	}
	
	/**
	 * Shows or hides only the label and field of the token row, without excluding them from the
	 * grid.
	 */
	protected void setSessionTokenVisible(boolean visible) {
		sessionTokenLabel.setVisible(visible);
		sessionTokenField.setVisible(visible);
	}

	/**
	 * An empty label spanning the given number of columns, used as a blank row.
	 */
	private void createSpacer(Composite panel, int columns) {
		Label spacer = new Label(panel, SWT.NONE);
		spacer.setLayoutData(LayoutDataBuilder.createDefault().span(columns, 1).build());
	}
	
	public String getAccessKeyId() {
		return accessKeyIdField.getText().strip();
	}
	
	public void setAccessKeyId(String accessKeyID) {
		accessKeyIdField.setText(accessKeyID);
	}
	
	public char[] getSecretAccessKey() {
		return secretAccessKeyField.getTextChars();
	}
	
	public void setSecretAccessKey(char[] secretAccessKey) {
		secretAccessKeyField.setTextChars(secretAccessKey);
	}
	
	/**
	 * Returned as typed, without the strip applied to the access key ID.
	 */
	public String getSessionToken() {
		return sessionTokenField.getText();
	}
	
	public void setSessionToken(String sessionToken) {
		sessionTokenField.setText(sessionToken);
	}

	public boolean isSessionTokenSelected() {
		return sessionTokenCheckbox.getSelection();
	}
	
	public void setSessionTokenSelected(boolean selected) {
		sessionTokenCheckbox.setSelection(selected);
	}

	public Composite getAwsPanel()
	{
		return awsPanel;
	}
	
	/**
	 * Rows hold the user name, the password with reveal toggle and info, and an alignment row.
	 */
	private Composite createLdapPanel(Composite parent)
	{
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().columns(4).spacing(5, 5).build());
		
        // Row 1
        new Label(panel, SWT.NONE).setText("User name:");
        ldapUserNameField = (Text) WidgetFactory2.textFactory.createWidget(panel);
        ldapUserNameField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
       
        // Row 2
        new Label(panel, SWT.NONE).setText("Password:");
        Composite passwordPane = new Composite(panel, SWT.NONE);
        passwordPane.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        passwordPane.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0).spacing(0, 5).margins(0, 0, 0, 0).build());
        // Masked by passwordTextFactory, like the AWS secret key.
        ldapPasswordField = (Text) WidgetFactory2.passwordTextFactory.createWidget(passwordPane);
        ldapPasswordField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).grab(true, false).span(1, 1).build());
        ToolBar passwordToolBox = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(passwordPane);
        passwordToolBox.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem togglePasswordItem = new ToolItem(passwordToolBox, SWT.PUSH);
        togglePasswordItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        togglePasswordItem.addSelectionListener(new TogglePasswordListener(this, togglePasswordItem));
        String message = "Passwords are encrypted for storage.\n\n" + 
        		"If you preferred we didn't store the password, leave this field blank.\n" +
        		"You will then be prompted for a password when you attempt to connect to the server.";
        if (revealDisabled){
        	togglePasswordItem.setEnabled(false); 
            message = "The option to reveal passwords has been disabled in this installation.\n\n" + message;
        }
        SwtUtils.createInfoToolItem(passwordToolBox, message, 200);

        // Row 3
        Label placeholderLabel = new Label(panel, SWT.NONE);
        placeholderLabel.setText("Authentication Mode:");
        placeholderLabel.setVisible(false);
        Label separator2 = new Label(panel, SWT.NONE);
        separator2.setLayoutData(LayoutDataBuilder.createDefault().span(3, 1).build());
        new Label(panel, SWT.NONE).setText("");

        return panel;
	}

	public char[] getLdapPassword() {
		return ldapPasswordField.getTextChars();
	}
	
	public void setLdapPassword(char[] password) {
		ldapPasswordField.setTextChars(password);
	}

	public Composite getLdapPanel()
	{
		return ldapPanel;
	}

	public String getLdapUserName() {
		return ldapUserNameField.getText().strip();
	}
	
	public void setLdapUserName(String userName) {
		ldapUserNameField.setText(userName);
	}

	/**
	 * A single-column panel holding only an explanatory link; its SSL-tab anchor is handled by
	 * SettingsEmptyListener.
	 */
	private Composite createX509Panel(Composite parent)
	{
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().spacing(5, 5).build());
		
        Link x509Link = new Link(panel, SWT.NONE);
        x509Link.setLayoutData(LayoutDataBuilder.createDefault().build());
        x509Link.setText("X.509 Authentication requires SSL in order to work.\n\nBoth the Root CA Certificate as well as the Client Certificate are necessary.\n\nYou should set these in the <a>SSL tab</a>.\n");
        x509Link.addSelectionListener(new SettingsEmptyListener(this));
		
        return panel;
	}
	
	public Composite getX509Panel() {
		return x509Panel;
	}

	private void createKerberosLink(Composite settingsGroup)
	{
        if(!AppInfo.hasFeature(AppFeature.KERBEROS_AND_LDAP_AUTH))
        {
            Link kerberosLink = new Link(settingsGroup, SWT.NONE);
            kerberosLink.setText("<a href=\"#internal-link\">I would like to authenticate using Kerberos (GSSAPI) or LDAP (PLAIN)</a>");
            kerberosLink.setLayoutData(LayoutDataBuilder.createDefault().span(4, 1).build());
            kerberosLink.addSelectionListener(new DocsLaunchListener(this));
        }
	}

    private Composite createVisibilityPanel(Composite parent)
    {
        // Rows hold a separator, a two-column group of three checkboxes plus an info toolbar, the
        // databases field, and a hint line under it.
        Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayout(GridLayoutBuilder.swtDefaults().columns(4).build());

        SwtUtils.createSeparator(pane, new Point(4, 1), new Point( 0, 5 ));

        Composite rolesGroup = new Composite(pane, SWT.NONE);
        rolesGroup.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(4, 1).build());
        rolesGroup.setLayout(FormLayouts.createGridLayout(2));

        showAuthDatabaseCheckbox = new Button(rolesGroup, SWT.CHECK);
        showAuthDatabaseCheckbox.setText("Always show the authentication database of the user account");
        showAuthDatabaseCheckbox.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
        showAuthDatabaseCheckbox.addSelectionListener(new SelectionSyncListener(this));

        showRoleDatabasesCheckbox = new Button(rolesGroup, SWT.CHECK);
        showRoleDatabasesCheckbox.setText("Always show all databases and collections defined in roles of the user account");
        showRoleDatabasesCheckbox.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
        showRoleDatabasesCheckbox.addSelectionListener(new RoleDatabasesCheckListener(this));

        manualDatabasesCheckbox = new Button(rolesGroup, SWT.CHECK);
		manualDatabasesCheckbox.setText("Manually list additional visible databases by their names");
		// Given no span, so the info toolbar created next sits in the second column beside this
		// checkbox.
		manualDatabasesCheckbox.addSelectionListener(new ConnectionSelectionListener(this));

        // %n expands to the platform line separator and %s to the edition name; the tooltip is 450
        // pixels wide.
        SwtUtils.createToolBar(rolesGroup, String.format(
            "Non-admin users typically are not authorized to list the names of the databases on the server.%n%n" +
            "In most cases, %s will discover the databases visible to these users automatically. However, in " +
            "some cases (e.g. when connecting to a secondary), such user information isn't available.%n%n" +
            "For these cases, you can manually specify the database names that should be visible to the user here.",
            AppInfo.getEditionName()), 450);

		databasesLabel = new Label(pane, SWT.NONE);
		databasesLabel.setText("Databases:");

		databasesField = (Text) WidgetFactory2.textFactory.createWidget(pane);
		databasesField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(3, 1).build());

		// An empty first cell, so the hint starts under the databases field rather than under its
		// label.
		new Label(pane, SWT.NONE);

        databasesHintLabel = new Label(pane, SWT.NONE);
		databasesHintLabel.setText("Databases visible for non-admin users (comma-separated)");
		databasesHintLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(3, 1).build());

        return pane;
    }

	/**
	 * Changes only visibility; the grid still reserves the row's space, and nothing is re-laid out
	 * here.
	 */
	final void setDatabasesVisible(boolean visible) {
		databasesLabel.setVisible(visible);
		databasesField.setVisible(visible);
		databasesHintLabel.setVisible(visible);
    }

    /**
     * Setting exclude removes the whole pane from the grid, so no blank gap is left, and the
     * parent is laid out again without flushing size caches. When the pane is shown, the database
     * row follows the manual checkbox; when it is hidden, the row is hidden too.
     */
    protected void setVisibilityVisible(boolean visible) {
        ((GridData)visibilityPane.getLayoutData()).exclude = !visible;
        visibilityPane.getParent().layout(false);
        visibilityPane.setVisible(visible);
        if (visible) {
            setDatabasesVisible(manualDatabasesCheckbox.getSelection());
        } else {
            setDatabasesVisible(false);
        }
	}
	
	/**
	 * Raw text; collectFromControls splits it with Connection4.parseServerList.
	 */
	public String getDatabasesText() {
		return databasesField.getText();
	}
	
	public void setDatabasesText(String databaseNames) {
		databasesField.setText(databaseNames);
	}
	
	public void setManualDatabasesSelected(boolean selected) {
		manualDatabasesCheckbox.setSelection(selected);
	}
	
	public boolean isManualDatabasesSelected() {
		return manualDatabasesCheckbox.getSelection();
	}
	
	public void setShowRoleDatabasesSelected(boolean selected) {
		showRoleDatabasesCheckbox.setSelection(selected);
	}

	public boolean isShowRoleDatabasesSelected() {
		return showRoleDatabasesCheckbox.getSelection();
	}
	
	public boolean isShowAuthDatabaseSelected() {
		return showAuthDatabaseCheckbox.getSelection();
	}

	public void setShowAuthDatabaseSelected(boolean selected) {
		showAuthDatabaseCheckbox.setSelection(selected);
	}
	
	/**
	 * Runs on every combo change and from updateControls. It shows the panel for the new mode and
	 * carries the user name and secret over from the old one. It then updates the pane visibility,
	 * the dialog's SSL controls and the license warning, and re-lays out.
	 */
	protected void onAuthModeChanged() {
		StackLayout layout = (StackLayout) stackContainer.getLayout();

		AuthMechanism oldMode = (AuthMechanism) authModeCombo.getPreviousValue();
		AuthMechanism newMode = (AuthMechanism) authModeCombo.getSelectedValue();

		// The security warning is shown only for NONE and SHA1; exclude keeps the hidden link from
		// leaving a gap.
		boolean isSecurityCheckListVisible = newMode == AuthMechanism.NONE || newMode == AuthMechanism.SHA1;
		((GridData) securityWarningLink.getLayoutData()).exclude = !isSecurityCheckListVisible;
		securityWarningLink.setVisible(isSecurityCheckListVisible);
		
		// These stay null when the old mode has no credential fields, such as NONE, X509 or OIDC,
		// so nothing is carried into the new panel.
		String oldUserName = null;
		char[] oldPassword = null;
		// For MONGODB_AWS, the access key ID and secret key play the roles of user name and
		// password.
		switch(oldMode)
		{
			case SHA256:
			case SHA1:
				oldUserName = getServerUserName();
				oldPassword = getServerPassword();
				break;
			case KERBEROS:
				oldUserName = getKerberosUserName();
				oldPassword = getKerberosPassword();
				break;
			case LDAP:
				oldUserName = getLdapUserName();
				oldPassword = getLdapPassword();
				break;
			case MONGODB_AWS:
				oldUserName = getAccessKeyId();
				oldPassword = getSecretAccessKey();
				break;
			default: 
				break;
		}
		
		// Example: switching from SHA256 with user "admin" to LDAP copies "admin" and the password
		// into the LDAP fields, while switching to NONE drops them. The authentication database is
		// never carried.
		switch(newMode)
		{
			case SHA256:
			case SHA1:
				layout.topControl = serverCredentialsPanel.getPanel();
				if (oldUserName != null)
					setServerUserName(oldUserName);
				if (oldPassword != null)
					setServerPassword(oldPassword);
				break;
			case KERBEROS:
				layout.topControl = getKerberosPanel();
				if (oldUserName != null)
					setKerberosUserName(oldUserName);
				if (oldPassword != null)	
					setKerberosPassword(oldPassword);
				break;
			case LDAP:
				layout.topControl = getLdapPanel();
				if (oldUserName != null)
					setLdapUserName(oldUserName);
				if (oldPassword != null)
					setLdapPassword(oldPassword);
				break;
			case MONGODB_AWS:
				layout.topControl = getAwsPanel();
				if (oldUserName != null)
					setAccessKeyId(oldUserName);
				if (oldPassword != null)
					setSecretAccessKey(oldPassword);
				break;
			case NONE:
				layout.topControl = getNoAuthPanel();
				break;
			case X509:
				layout.topControl = getX509Panel();
				// X509 asks the dialog to enable its SSL controls and refresh the client
				// certificate; get() is called again for each step.
				if (dialogSupplier.get() != null) {
					((CertificateDialog)dialogSupplier.get()).enableSslControls(true);
					((CertificateDialog)dialogSupplier.get()).updateClientCertificate();
				}
				break;
			case OIDC:
				layout.topControl = idTokenPanel.getPanel();
				break;
			// Reached only for a mode without a case above, which is logged and leaves the top
			// control unchanged.
			default:
				Logger.error("comboAuthenticationMode: index out of range");
				break;
		}

		// Once the new panel's setter has received the secret, the array read from the old panel
		// is overwritten with spaces.
		if (oldPassword != null)
			Arrays.fill(oldPassword, ' ');
		
		// The database-visibility pane is hidden only for NONE.
		setVisibilityVisible(newMode != AuthMechanism.NONE);
		// The auth link and SSL button are enabled except in X509 mode, and the dialog's X509
		// controls are shown only in X509 mode.
		if (dialogSupplier.get() != null) {
			((CertificateDialog)dialogSupplier.get()).setAuthLinkVisible(newMode != AuthMechanism.X509);
			((CertificateDialog)dialogSupplier.get()).setSslButtonEnabled(newMode != AuthMechanism.X509);
			((CertificateDialog)dialogSupplier.get()).setX509Visible(newMode == AuthMechanism.X509);
			// Outside X509, the client-certificate button is enabled exactly when the dialog's SSL
			// option is selected.
			if(newMode != AuthMechanism.X509) ((CertificateDialog)dialogSupplier.get()).setClientCertButtonEnabled(((CertificateDialog)dialogSupplier.get()).isSslSelected());
		}
		
		// The warning appears when the mode's display name contains the literal checked here; any
		// other mode hides it.
		if (newMode.getDisplayNameWithLicenseRestriction().contains("Studio 3T")) {
			showLicenseWarning();
		} else {
			licenseWarning.setVisible(false);
		}
		
		// StackLayout shows a new topControl only after a layout pass, and the exclude flags
		// changed above also need the outer grid laid out again.
		layout(true, true);
		stackContainer.layout(true, true);
	}

	/**
	 * Shows the warning and builds its text from the license state. Registered enterprise licenses
	 * get an extra trial link, and a click callback is installed that dispatches on the link
	 * clicked.
	 */
	private void showLicenseWarning() {
		licenseWarning.setVisible(true);
		LicenseManager2 manager = new LicenseManager2();
		if (manager.isEnterpriseRegistered()) {
			this.licenseWarning.setText("You can create, edit and test the connection to the server, but you will not be able to use it.\n" + 
					"<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method or <a href=\"enable-trial\">re-enable your free trial</a>.");
		} else {
			this.licenseWarning.setText("You can create, edit and test the connection to the server, but you will not be able to use it.\n" + 
					"<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method.");
		}
		licenseWarning.setCallback(event -> {
			// For an SWT Link, the event text is the href of the clicked anchor, so the two cases
			// match the hrefs in the texts above; other values are ignored.
			switch (((SelectionEvent) event).text) {
				case "upgrade-ultimate":
					// Which URL opens depends on whether the current license holder is an
					// AccountLicense.
					Program.launch(AppInfo.getLicenseHolder() instanceof AccountLicense ? DocLinks.licenseUpgradeUrl.asString() : DocLinks.ldapKerberosBuy.asString());
					break;
				case "enable-trial":
					// The license is reloaded in every case, but the window reload, combo refresh,
					// warning hide and tree refresh happen only when an AppWindow instance exists.
					manager.setEnterpriseEnabled(false);
					AppInfo.reloadLicense();
					AppWindow appWindow = AppWindow.getInstance();
					if (appWindow != null) {
						appWindow.reloadAppWindow();
						authModeCombo.refreshSelection();
						licenseWarning.setVisible(false);
						ConnectionManager2.getInstance().getTreeDialog().refreshTree();
					}
					break;
			}
		});
	}

	public void select(AuthMechanism mode) {
		this.authModeCombo.select(mode);
	}

	public boolean isShowAuthDatabase() {
		return showAuthDatabase;
	}
	
	public void setShowAuthDatabase(boolean b) {
		this.showAuthDatabase = b;
	}
	
	public boolean isShowRoleDatabases() {
		return showRoleDatabases;
	}
	
	public void setShowRoleDatabases(boolean b) {
		this.showRoleDatabases = b;
	}
	
	/**
	 * Returns the model field, which reflects the last readContext or collectFromControls, not the
	 * current combo selection.
	 */
	public AuthMechanism getAuthMode() {
		return authMode;
	}
	
	/**
	 * Returns the stored array itself.
	 */
	public char[] getPassword() {
		return password;
	}

	/**
	 * Writes only the model fields, so collectFromControls must run first for widget edits to
	 * reach the connection.
	 */
	public void applyTo(Connection4 connection) {
		connection.setAuthMechanism(authMode);
		// MONGODB_AWS always gets "$external" as its auth database; every other mode gets the
		// collected authDatabase, which is "" outside SHA1 and SHA256 after collectFromControls.
		if (AuthMechanism.MONGODB_AWS.equals(authMode)) {
			connection.setAuthDatabase("$external");
		} else {
			connection.setAuthDatabase(authDatabase);			
		}
		connection.setUserName(userName);
		connection.setKerberosRealm(realm);
		connection.setKerberosKdc(kdc);
		connection.setKerberosServiceName(serviceName);
		connection.setCanonicalizeHostname(canonicalizeHostname);
		connection.setAwsSessionToken(sessionToken);
		// Certificate paths and the client-cert password flag are written only when a dialog
		// exists; the password flag is the negation of isPassphraseless.
		if (dialogSupplier.get() != null) {
			connection.setClientCertPath(((CertificateDialog)dialogSupplier.get()).getPemFilePath());
			connection.setRootCACertPath(((CertificateDialog)dialogSupplier.get()).getCaFilePath());
			connection.setUseClientCertPassword(!((CertificateDialog)dialogSupplier.get()).isPassphraseless());
		}
		connection.setReplicaSetMembers(visibleDatabases);
        connection.setFlagTwo(isShowRoleDatabases());
        connection.setFlagOne(isShowAuthDatabase());
        connection.setUseIdToken(useIdToken);
	}

	/**
	 * Fills all widgets from the model fields.
	 */
	public void updateControls() {
		// onAuthModeChanged is called directly after select so that the matching panel and pane
		// visibility are applied. The values it carries between panels are then overwritten by the
		// lines below.
		select(authMode);
		onAuthModeChanged();
		
		// where we set the authentication database depends on the authentication mode
		if (AuthMechanism.SHA256.equals(authMode) || AuthMechanism.SHA1.equals(authMode)) {
			setServerAuthDatabase(authDatabase);
		}		
		// The same user name and password go into every credential panel, so a later mode switch
		// starts from the stored values.
		setServerUserName(userName);
		setServerPassword(password);
		setLdapUserName(userName);
		setLdapPassword(password);
		setKerberosUserName(userName);
		setKerberosPassword(password);
		setAccessKeyId(userName);
		setSecretAccessKey(password);
		// A null token becomes ""; the checkbox is ticked only for a non-empty token, and the
		// token row's visibility follows the checkbox.
		setSessionToken(Strings.nullToEmpty(sessionToken));
		setSessionTokenSelected(!Strings.isNullOrEmpty(sessionToken));
		setSessionTokenVisible(isSessionTokenSelected());

		// The override box stays off only for default Kerberos settings: no realm, no KDC, a
		// service name equal to Connection4.defaultKerberosServiceName() and canonicalization off.
		// Example: realm null, kdc "", default service name and canonicalize false leave it off,
		// while any realm turns it on and reveals the rows.
		if (Strings.isNullOrEmpty(realm) &&	
			Strings.isNullOrEmpty(kdc) && 
			!Strings.isNullOrEmpty(serviceName) && 
			Objects.equals(serviceName, Connection4.defaultKerberosServiceName()) &&	
			!canonicalizeHostname) {			
			setOverrideSelected(false);
			setKerberosControlsVisible(false);
		} else {
			setOverrideSelected(true);
			setKerberosControlsVisible(true);
		}
		// nullToEmpty is needed because SWT's Text.setText throws on a null argument.
		setKdc(Strings.nullToEmpty(kdc));
		setRealm(Strings.nullToEmpty(realm));
		setServiceName(Strings.nullToEmpty(serviceName));
		setCanonicalizeSelected(canonicalizeHostname);

		// visibleDatabases must be non-null here. The manual box is ticked only when at least one
		// name exists, so an empty array leaves the box off and the field empty.
		setDatabasesText(Connection4.joinServerNames(getVisibleDatabases()));
		setManualDatabasesSelected(getVisibleDatabases().length > 0);
		setShowRoleDatabasesSelected(isShowRoleDatabases());
		setShowAuthDatabaseSelected(isShowAuthDatabase());
		// Runs last so that the database row's visibility reflects the manual checkbox set just
		// above.
		setVisibilityVisible(!getAuthMode().equals(AuthMechanism.NONE));
	}

	public String[] getVisibleDatabases() {
		return visibleDatabases;
	}

	/**
	 * Copies context values into the model fields without touching widgets. The pairings are fixed
	 * here: for example, kdc comes from getSshUser, realm from getSshHost and serviceName from
	 * getAuthDatabase, and applyTo relies on them.
	 */
	public void readContext(ConnectionContext context) {
		this.authMode = context.getMode();
		this.authDatabase = context.getName();
		this.userName = context.getUserName();
		this.password =  context.getPassword();
		this.kdc = context.getSshUser();
		this.realm = context.getSshHost();
		this.serviceName = context.getAuthDatabase();
		this.canonicalizeHostname = context.isEnabled();
		this.sessionToken = context.getReplicaSetName();
		this.visibleDatabases = context.getHosts();
		this.showAuthDatabase = context.isUseSsh();
		this.showRoleDatabases = context.isUseTls();
		this.useIdToken = context.isUseSrv();
	}
	
	/**
	 * Reads widgets back into the model fields; call it before applyTo.
	 */
	public void collectFromControls() {
		// These are reset first so that modes which don't set them end with empty values; NONE,
		// for example, yields user "", auth database "" and an empty password.
		userName = "";
        authDatabase = "";
        password = new char[0];
        // The Kerberos override fields are collected in every mode, so a realm typed earlier is
        // kept even when LDAP is the saved mode.
        realm = getRealm();
        kdc = getKdc();
        serviceName = getServiceName();
        canonicalizeHostname = isCanonicalizeSelected();

		collectAuthMode();
		
		// Manual names are parsed from the text only while the checkbox is ticked; otherwise the
		// list is emptied.
		if (isManualDatabasesSelected()) {
			visibleDatabases = Connection4.parseServerList(getDatabasesText());
		} else {
			visibleDatabases = new String[]{};
		}
		
		setShowRoleDatabases(isShowRoleDatabasesSelected());
		setShowAuthDatabase(isShowAuthDatabaseSelected());
	}

	/**
	 * Stores the combo's mode and reads credentials only from that mode's panel. NONE falls to the
	 * default branch and keeps the reset values.
	 */
	private void collectAuthMode() {
		authMode = (AuthMechanism) authModeCombo.getSelectedValue();
		
		// depending on authMode - different settings are collected
		switch (authMode){
			case SHA1:
			case SHA256:
				collectShaCredentials();
        		break;
        	case KERBEROS:
        		userName = getKerberosUserName();
    			password = getKerberosPassword();
        		break;
        	case LDAP:
        		userName = getLdapUserName();
    			password = getLdapPassword();
        		break;
        	case MONGODB_AWS:
        		collectAwsCredentials();
        		break;
        	case X509:
        		collectX509User();
        		break;
            // This is the only place useIdToken is updated from the widgets.
            case OIDC:
                useIdToken = isUseIdToken();
                break;
            default:
        		// do nothing
        		break;
		}
	}

	/**
	 * Takes the X.509 user from the dialog, with null turned into "". Without a dialog, userName
	 * stays "" from the reset in collectFromControls.
	 */
	private void collectX509User() {
		if (dialogSupplier.get() != null)
			userName = Strings.nullToEmpty(((CertificateDialog)dialogSupplier.get()).getX509User());
	}

	/**
	 * The only branch that collects an authentication database.
	 */
	private void collectShaCredentials() {
		authDatabase = getServerAuthDatabase();
		userName = getServerUserName();
		password = getServerPassword();
	}
	
	/**
	 * The session token is set to null when its checkbox is off. Other modes never touch
	 * sessionToken, so it keeps its earlier value.
	 */
	private void collectAwsCredentials() { 
		userName = getAccessKeyId();
		password = getSecretAccessKey();
		if (isSessionTokenSelected())
			sessionToken = getSessionToken();
		else
			sessionToken = null;
	}

	/**
	 * A null context is replaced by a fresh ConnectionContext, giving its default values; the
	 * widgets are then refreshed from the model.
	 */
	public void loadContext(ConnectionContext context) {
		readContext(context != null ? context : new ConnectionContext());
		updateControls();
	}

}
