/*
 * Asks for a host name or IP address and a port, and produces a ServerAddress2 from them.
 * afterCreate copies the current address into the two text fields. okPressed parses both fields;
 * on bad input it shows a message and keeps the dialog open, and only when both parse does it
 * store a new address and close. If the dialog is cancelled, getServerAddress still returns the
 * preset or default address.
 */
package app.utils.connman;

import inet.ipaddr.HostName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.server.ServerAddress2;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class ServerAddressDialog extends BaseDialog2 {

    protected ServerAddressDialog(Shell parentShell) {
        super(parentShell);
    }


    /**
     * Replaced by setServerAddress before the dialog opens, or by a successful okPressed.
     */
    private ServerAddress2 serverAddress = new ServerAddress2("", 27017);
    private Text hostField;
    private Text portField;


    /**
     * Appears in the fields only if called before afterCreate fills them.
     */
    public void setServerAddress(ServerAddress2 serverAddress) {
        this.serverAddress = serverAddress;
    }


    @Override
    protected void okPressed() {
        final String hostString = hostField.getText();
        // A null result is treated as an invalid host, and the dialog stays open.
        final HostName hostName = ServerAddress2.parseHostName(hostString);
        if (hostName == null) {
            MessageDialogs.showInformation(getShell(), "Error", "Invalid host name or IP address: '" + hostString + "'");
            return;
        }

        final String portString = portField.getText();
        // Null means the text is not a port in the range 0 to 65535, as the message states.
        final Integer port = ServerAddress2.parsePort(portString);
        if (port == null) {
            MessageDialogs.showInformation(getShell(), "Error", "Invalid port number: '" + portString + "'. Please enter a number in valid port range [0-65535]");
            return;
        }

        // Built from the parsed HostName's host part rather than from the raw field text.
        this.serverAddress = new ServerAddress2(hostName.getHost(), port);

        // Reached only when both values parse, so the dialog closes with OK only for a valid
        // address.
        super.okPressed();
    }


    public ServerAddress2 getServerAddress() {
        return serverAddress;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // The width hint of 400 sets the dialog's preferred width. A height of 0 leaves the height
        // to the content.
        composite.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, GridData.FILL).grab(true, true).size(400, 0).build());

        // Four columns hold Server label, host field, Port label and port field in one row. The
        // message and the line above span all four.
        composite.setLayout(GridLayoutBuilder.create().
                columns(4).equalWidthColumns(false).
                spacing(10, 5).marginSize(10, 10).margins(0, 0, 10, 0).
                build());

        Label messageLabel = new Label(composite, SWT.NONE);
        messageLabel.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, SWT.TOP).span(4, 1).grab(true, false).build());
        messageLabel.setText("Enter the host name or IP address and the port:");

        Label horizontalLine = new Label(composite, SWT.HORIZONTAL);
        horizontalLine.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).indent(0,5).build());

        Label hostLabel = new Label(composite, SWT.NONE);
        hostLabel.setText("Server:");

        hostField = (Text) WidgetFactory2.textFactory.createWidget(composite);
        // The host field takes any extra width, while the port field stays near its 50-pixel hint.
        hostField.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        Label portLabel = new Label(composite, SWT.NONE);
        portLabel.setText("Port:");

        portField = (Text) WidgetFactory2.textFactory.createWidget(composite);
        portField.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).hint(50, SWT.DEFAULT).span(1, 1).grab(false, false).build());

        return composite;
    }


    /**
     * Runs after createDialogArea, when both text fields exist. The port is turned into text by
     * string concatenation.
     */
    @Override
    protected void afterCreate() {
        hostField.setText(serverAddress.getHost());
        portField.setText("" + serverAddress.getPort());
    }


}
