package app.utils.gui;

import static t3.utils.widgets.LayoutDataBuilder.createDefault;
import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.ValueBinding;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.widgets.WidgetFactory2;

/**
 * Extends the {@link FieldEditor} class, adding host and port fields.
 */
public class HostPortField extends FieldEditor implements UiPoster
{
    /** The host edit box: */
    private Text hostText;
    /** The port edit box: */
    private Text portText;

    /**
     * Creates the host and port editor.
     *
     * @param parent parent.
     * @param converter binding of the edited value.
     * @param converterKey converter key.
     */
    public HostPortField(Composite parent, ValueBinding converter, Supplier converterKey)
    {
        super(parent, converter, converterKey);
    }

    @Override protected void createControl(Composite parent)
    {
        // Create a new panel that holds the host field, a label and the port field:
        Composite panel = new Composite(parent, SWT.NONE);
        // Three columns: host, the " Port: " label, the port box.
        panel.setLayout(withPlatformSpacing().columns(3).build());
        panel.setLayoutData(createDefault().grab(true, false).build());

        // Add an editor:
        hostText = (Text) WidgetFactory2.textFactory.createWidget(panel);
        hostText.setLayoutData(createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Label label = new Label(panel, SWT.NONE);
        label.setText(" Port: ");
        label.setLayoutData(createDefault().alignment(SWT.FILL, SWT.CENTER).build());
        portText = (Text) WidgetFactory2.textFactory.createWidget(panel);
        portText.setLayoutData(createDefault().alignment(SWT.FILL, SWT.CENTER).size(50, -1).build());
        // Five characters hold any port up to 65535, but also up to 99999, which saveValue
        // rejects.
        portText.setTextLimit(5);
    }

    @Override
    public void activate()
    {
        // A null address leaves both boxes as they are.
        ServerAddress2 serverAddress = (ServerAddress2) get();
        if (null == serverAddress)
            return;

        hostText.setText(serverAddress.getHost());
        int port = serverAddress.getPort();
        // Port 0 is shown as an empty box, matching how saveValue stores empty input.
        portText.setText(port != 0 ? Integer.toString(port) : "");
    }

    @Override
    public void saveValue()
    {
        // Both values are trimmed, so blanks alone count as empty; a port with no host passes all
        // checks below.
        String host = hostText.getText().trim();
        String port = portText.getText().trim();

        // Both are skipped? Tolerable:
        if (host.isEmpty() && port.isEmpty())
        {
            // Both empty is saved as host "" and port 0, which activate shows again as empty
            // boxes.
            setValue(new ServerAddress2("", 0));
            return;
        }

        // A host without a port is an error:
        if (port.isEmpty())
            throw new RuntimeException("Port number is not specified");

        // Parse the port number into an integer:
        int portNumber;
        try
        {
        portNumber = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            // Non-digits and values beyond int range end here; a sign such as "-1" parses and is
            // caught by the bounds check.
            throw new RuntimeException("Invalid port number: " + port, ex);
        }

        // Verify the number is within bounds:
        if (portNumber < 0 || portNumber > 65535)
            throw new RuntimeException("Invalid port number: " + port);

        // And the values are legal:
        setValue(new ServerAddress2(host, portNumber));
    }

    /**
     * This method returns the host text field.
     * @return Field.
     */
    public Text getHostText() {
        return hostText;
    }

    /**
     * This method returns the port text field.
     * @return Field.
     */
    public Text getPortText() {
        return portText;
    }

    public String getHostString()
    {
        return hostText.getText().trim();
    }

    public String getPortString()
    {
        return portText.getText().trim();
    }

    @Override
    public void post(Runnable runnable)
    {
        // Both boxes get a listener, so typing in either runs the runnable; each call adds more.
        portText.addKeyListener(new KeyReleasedAdapter(this, runnable));
        hostText.addKeyListener(new RunOnKeyReleased(this, runnable));
    }

}
