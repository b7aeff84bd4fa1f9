/*
 * Dialog that renders a connection as URI text, with checkboxes choosing whether the username,
 * passwords, folders and extensions are included. setExporter and setConnection must be called
 * before the dialog area is built, because createDialogArea reads exporter.isModal and, when it is
 * true, casts the connection to Connection4. updateUriText, also reached through refresh, picks
 * the original or the converted connection, sets a warning about the username placeholder and asks
 * the exporter's describeConnection for the text. The button bar holds a default copy button and a
 * Close button.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.banner.NotificationSink;
import t3.utils.features.PolicyReader;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ConnectionUriDialog extends BaseDialog2 {

    /**
     * Must be set before the dialog opens; supplies isModal and describeConnection.
     */
    ConnectionManager exporter;
    Connection2 connection;
    Connection4 convertedConnection;  // standard form of an SRV connection
    /**
     * convertCheckbox exists only when exporter.isModal() held at build time; updateUriText reads
     * it under the same test.
     */
    Button includeUsernameCheckbox, includePasswordsCheckbox, convertCheckbox;
    private Button includeFoldersCheckbox, includeExtensionsCheckbox;
    Text uriText;
    private Label warningLabel;
    /**
     * When true, the extensions checkbox starts unchecked.
     */
    private boolean withoutExtensions;
    private NotificationSink settings;

    /**
     * Named in the warning message as the text the user must replace.
     */
    public final String usernamePlaceholder = "<3t__user>";
    public final String passwordPlaceholder = "<password>";

    public ConnectionUriDialog(Shell parent, boolean withoutExtensions) {
        super(parent);
        this.withoutExtensions = withoutExtensions;
        settings = AppWindow.getInstance().getTabs();
    }

    public void setExporter(ConnectionManager exporter) {
        this.exporter = exporter;
    }

    public ConnectionManager getExporter() {
        return exporter;
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).hint(550, 0).build());
        composite.setLayout(
                GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build()
        );

        Label label = new Label(composite, SWT.NONE);
        label.setText("You can export connection settings to a connection URI.");

        includeUsernameCheckbox = new Button(composite, SWT.CHECK);
        includeUsernameCheckbox.setText("Include &username");
        includeUsernameCheckbox.setSelection(true);
        includeUsernameCheckbox.addSelectionListener(new EnableToggleListener(this));

        includePasswordsCheckbox = new Button(composite, SWT.CHECK);
        includePasswordsCheckbox.setText("Include &passwords");
        includePasswordsCheckbox.setSelection(false);
        // Passwords can be included only when the policy allows password display; otherwise the
        // box stays disabled and unchecked.
        includePasswordsCheckbox.setEnabled(!PolicyReader.isPasswordDisplayDisabled());
        includePasswordsCheckbox.addSelectionListener(new CallbackSelectionListener(this));

        includeFoldersCheckbox = new Button(composite, SWT.CHECK);
        includeFoldersCheckbox.setText("Include &folders");
        includeFoldersCheckbox.setSelection(false);
        includeFoldersCheckbox.addSelectionListener(new CallbackSelectionListener(this));

        includeExtensionsCheckbox = new Button(composite, SWT.CHECK);
        includeExtensionsCheckbox.setText("Include Nimbus &extensions (e.g. SSH configuration)");
        includeExtensionsCheckbox.setSelection(!withoutExtensions);
        includeExtensionsCheckbox.addSelectionListener(new CallbackSelectionListener(this));

        // The conversion option is built only for a modal exporter, and the connection must then
        // be a Connection4.
        if (exporter.isModal()) {
            Connection4 connection = (Connection4) this.connection;
            convertCheckbox = new Button(composite, SWT.CHECK);
            convertCheckbox.setText("&Convert to Standard");
            convertCheckbox.setSelection(false);
            // Enabled only for SRV-format connections.
            convertCheckbox.setEnabled(connection.getConnectionStringFormat() == ConnectionStringFormat.SRV);
            convertCheckbox.addSelectionListener(new SeedlistConvertListener(this, connection));
        }

        uriText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        uriText.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Blank lines make the multi-line field start several lines tall until updateUriText
        // replaces the text.
        uriText.setText("\n\n\n");

        warningLabel = new Label(composite, SWT.NONE);
        warningLabel.setText("");
        warningLabel.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.END, SWT.CENTER).grab(true, false).build());
        // Created as the default button with id 3; the copying itself happens in CopyUriListener.
        Button copyButton = createButton(parent, 3,
                "&Copy to clipboard", true);
        copyButton.addSelectionListener(new CopyUriListener(this));
        // Close uses OK_ID, so closing the dialog reports OK.
        createButton(parent, IDialogConstants.OK_ID, "Close", false);
    }

    protected void refresh() {
        updateUriText();
    }

    final void updateUriText() {
        Connection2 target = connection;

        // When the conversion box is checked, convertedConnection is described instead, so it must
        // be set by then.
        if (exporter.isModal()) {
            target = convertCheckbox.getSelection() ? convertedConnection : connection;
        }

        // The warning label is updated only while the username checkbox is alive.
        if (!SwtUtils.isWidgetDisposedOrNull(includeUsernameCheckbox)) {
            // Examples: credentials with an empty username and the box checked show the warning,
            // and the same with a name clears it. Credentials with the box unchecked show the
            // warning, and without credentials the label is cleared.
            if (includeUsernameCheckbox.getSelection() && target.hasCredentials()) {
                if (Strings.isNullOrEmpty(target.getUsername())) {
                    warningLabel.setText("Replace " + usernamePlaceholder + " with your username.");
                } else {
                    warningLabel.setText("");
                }
            } else if (target.hasCredentials() && !includeUsernameCheckbox.getSelection()) {
                warningLabel.setText("Replace " + usernamePlaceholder + " with your username.");
            } else {
                warningLabel.setText("");
            }
        }
        // The flags follow the exporter's parameter order: username, passwords, folders,
        // extensions.
        uriText.setText(exporter.describeConnection(target, includeUsernameCheckbox.getSelection(),
                includePasswordsCheckbox.getSelection(), includeFoldersCheckbox.getSelection(),
                includeExtensionsCheckbox.getSelection()));
    }

}
