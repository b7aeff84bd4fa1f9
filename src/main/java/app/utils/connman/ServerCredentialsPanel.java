/*
 * Builds a four-column grid of credential inputs, one row per field. The rows are user name,
 * password, a blank spacer, authentication database and a hint. The password row holds the masked
 * text and a tool bar with a reveal button and an info tip. The mask and clear characters go to
 * the reveal button's listener, which is given this panel. Setters write to the text widgets only
 * while they exist and are not disposed, while getters read them directly.
 */
package app.utils.connman;

import static t3.utils.widgets.LayoutDataBuilder.create;
import static t3.utils.widgets.LayoutDataBuilder.createDefault;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Provides a panel for entering server credentials
 */
public class ServerCredentialsPanel {
    /**
     * This is the root composite with four grid columns, and each row fills them: a label in the
     * first column and a field spanning the other three.
     */
    private final Composite panel;


    private Text userNameText;                      // user name
    /**
     * This field is package-visible, unlike the other two text fields, so code in the same package
     * can reach it.
     */
    Text passwordText;					    // password
    private Text authDbText;


    private final char maskChar;
    private final char clearChar;
    /**
     * When this is set, the reveal button is disabled and the info tip says so.
     */
    private final boolean revealDisabled;

    /**
     * Instantiates a new server credentials panel.
     *
     * @param parent
     *      The parent composite onto which this panel is placed
     * @param maskChar
     *      The mask character for entering a password
     * @param clearChar
     *      The clear character for  showing a password
     * @param revealDisabled
     *       {@code true} to disable the option to reveal the password
     */
    public ServerCredentialsPanel(final Composite parent,
                                  final char maskChar,
                                  final char clearChar,
                                  final boolean revealDisabled) {

        this.maskChar = maskChar;
        this.clearChar = clearChar;
        this.revealDisabled = revealDisabled;

        this.panel = new Composite(parent, SWT.NONE);
        final GridLayout panelLayout = GridLayoutBuilder.withPlatformSpacing()
                .columns(4)
                .spacing(5, 5)
                .build();

        panel.setLayout(panelLayout);

        // Creation order sets grid order, because each new widget takes the next free cell of the
        // four-column layout.
        createUserNameField();
        // The returned composite is the password row's inner area, where the reveal tool bar is
        // placed beside the text.
        Composite composite = createPasswordField();
        // Build the reveal-password tool bar
        final ToolBar testPwTB = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
        testPwTB.setLayoutData(create().alignment(SWT.END, SWT.CENTER)
                .grab(false, false).build());
        ToolItem item = new ToolItem(testPwTB, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        item.addSelectionListener(new EchoToggleListener(this, maskChar, clearChar, item));

        String samTip = "Passwords are encrypted for storage.\n\n"
        		+ "If you prefer we didn't store the password, leave this field blank.\n"
        		+ "You will then be prompted for a password when you attempt to connect to the server.";

        // The reveal item is still built and its listener attached, but disabled, so the layout
        // does not change.
        if (revealDisabled) {
        	item.setEnabled(false);
        	samTip = "The option to reveal passwords has been disabled in this installation.\n\n" + samTip;
        }

        SwtUtils.createInfoToolItem(testPwTB, samTip, 200);

        // create empty row in the panel
        new Label(panel, SWT.NONE);
        // With the label above and the two below, these four blank cells make one empty row of
        // spacing.
        new Label(panel, SWT.NONE);
        new Label(panel, SWT.NONE);
        new Label(panel, SWT.NONE);
        createAuthDbField();
        // This is built last so the hint row sits below the authentication DB field.
        createAuthModeHint();


    }

    public Composite getPanel() { return panel; }

    /**
     * The write is skipped when the widget is null or disposed, for example after the dialog has
     * closed.
     */
    public void setUserName(final String userName) {
        if (!SwtUtils.isWidgetDisposedOrNull(userNameText)) {
            userNameText.setText(userName);
        }
    }

    public void setAuthDb(final String authDb) {
        if (!SwtUtils.isWidgetDisposedOrNull(authDbText)) {
            authDbText.setText(authDb);
        }
    }

    public void setPassword(final char[] password) {
        if (!SwtUtils.isWidgetDisposedOrNull(passwordText)) {
            this.passwordText.setTextChars(password);
        }
    }

    /**
     * Unlike the setters, the getters have no disposal check, so they must be called while the
     * panel's widgets are alive.
     */
    public String getUserName() {
        return userNameText.getText();
    }

    public char[] getPassword() {
        return passwordText.getTextChars();
    }

    public String getAuthDb() {
        return authDbText.getText();
    }

    /**
     * The hidden label still takes the first column, which keeps the hint under the fields in
     * columns two to four.
     */
    private void createAuthModeHint(){
        final Label authModeLabel = new Label(this.panel, SWT.NONE);
        authModeLabel.setText("Authentication Mode:");
        authModeLabel.setVisible(false);

        final Label authModeHintLabel = new Label(this.panel, SWT.NONE);
        authModeHintLabel.setText("The database where the user is defined");
        authModeHintLabel.setLayoutData(createDefault().span(3, 1).build());
    }

    private void createAuthDbField(){
        final Label authDbLabel = new Label(this.panel, SWT.NONE);
        authDbLabel.setText("Authentication DB:");

        this.authDbText = (Text) WidgetFactory2.textFactory.createWidget(this.panel);
        this.authDbText.setLayoutData(create()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .span(3, 1)
                .build());
        // This strips every leading dollar sign, so typing "$$admin" leaves "admin". setText fires
        // this listener again, but the second pass finds no prefix and makes no change.
        this.authDbText.addModifyListener(e -> {
            String auth = this.authDbText.getText();
            boolean edited = false;
            while (auth.startsWith("$")) {
                auth = auth.substring(1);
                edited = true;
            }
            if (edited) {
                this.authDbText.setText(auth);
            }
        });
    }

    /**
     * Builds the password row: a label in column one, then a two-column composite spanning three
     * columns, with the masked text stretching in its first column.
     */
    private Composite createPasswordField() {
        final Label passwordLabel = new Label(this.panel, SWT.NONE);
        passwordLabel.setText("Password:");

        final Composite composite = new Composite(this.panel, SWT.NONE);
        composite.setLayoutData(create()
                .alignment(SWT.FILL, SWT.TOP)
                .grab(true, false)
                .span(3, 1)
                .build());
        composite.setLayout(GridLayoutBuilder.create()
                .columns(2)
                .equalWidthColumns(false)
                .marginSize(0, 0)
                .spacing(0, 5)
                .margins(0, 0, 0, 0)
                .build());

        this.passwordText = (Text) WidgetFactory2.passwordTextFactory.createWidget(composite);
        this.passwordText.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP)
                .grab(true, false)
                .span(1, 1)
                .build());

        // Returned so the constructor can add the reveal tool bar as the composite's second
        // column.
        return composite;
    }

    /**
     * Builds the first row: a label, then the user name field spanning the remaining three
     * columns.
     */
    private void createUserNameField() {
        final Label userNameLabel = new Label(this.panel, SWT.NONE);
        userNameLabel.setText("User name:");

        this.userNameText = (Text) WidgetFactory2.textFactory.createWidget(this.panel);
        this.userNameText.setLayoutData(createDefault()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .span(3, 1)
                .build());
    }

}
