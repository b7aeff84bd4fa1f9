package t3.veltavio.connection;

import org.eclipse.swt.widgets.Text;

/**
 * Fills in a format's default port until the user changes the port text. Any modify event,
 * including a programmatic one, counts as an edit.
 */
public class PortFieldUpdater {
    private boolean portEdited = false;
    private final Text portText;

    public PortFieldUpdater(Text portText) {
        this.portText = portText;
        portText.addModifyListener((e) -> this.portEdited = true);
    }

    // Only replaces the port while the user has not edited it; setText fires the modify listener, so the flag is reset.
    public void setDefaultPort(String defaultPort) {
        if (!this.portEdited) {
            this.portText.setText(defaultPort);
            this.portEdited = false;
        }

    }
}
