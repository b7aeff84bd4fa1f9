package t3.utils.export.connection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Shows either a link to connect to a server or the connection in use together with a link to
 * disconnect it. The links are handed to the listener: onOpen to connect, onClose to disconnect.
 */
public class ConnectionInfoPanel extends Composite {
    private final PageListener listener;
    private final StackLayout stackLayout;
    private final Composite connectComposite;
    private final Composite connectionComposite;
    private final Link connectLink;
    private final CLabel connectionLabel;
    private final Link disconnectLink;

    private String title;
    private String subtitle;
    private String detail;

    /**
     * A panel for a SQL connection.
     */
    public ConnectionInfoPanel(final Composite parent, final PageListener listener) {
        this(parent, listener, true);
    }

    /**
     * A panel for a SQL connection; showImage false leaves the server icon out of the connection
     * view.
     */
    public ConnectionInfoPanel(final Composite parent, final PageListener listener, final boolean showImage) {
        // showImage false passes a null path, which leaves the icon label empty but still in
        // place.
        this(parent, listener, "Click here to connect to a SQL server ...",
                showImage ? IconRegistry2.getIconPath(GuiIcon.ServerSql) : null);
    }

    /**
     * @param linkText text of the connect link
     * @param imagePath icon shown before the connection, or null for none
     */
    public ConnectionInfoPanel(final Composite parent, final PageListener listener, final String linkText,
                               final String imagePath) {
        super(parent, SWT.NONE);
        this.listener = listener;

        setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        // A StackLayout shows only its topControl, so the connect and connection composites take
        // turns in one space.
        final Composite stack = new Composite(this, SWT.NONE);
        stack.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        connectComposite = new Composite(stack, SWT.NONE);
        connectComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        connectLink = new Link(connectComposite, SWT.NONE);
        connectLink.setText("<a>" + linkText + "</a>");
        connectLink.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true)
                .align(SWT.LEFT, SWT.CENTER).build());
        connectLink.addListener(SWT.Selection, e -> this.listener.onOpen());

        connectionComposite = new Composite(stack, SWT.NONE);
        connectionComposite.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0).build());
        // The label is created even without an image, so the three-column row keeps icon, name and
        // link in place.
        final Label image = new Label(connectionComposite, SWT.NONE);
        if (imagePath != null) {
            image.setImage(IconRegistry2.getIconByName(imagePath));
        }
        connectionLabel = new CLabel(connectionComposite, SWT.NONE);
        connectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).build());
        disconnectLink = new Link(connectionComposite, SWT.NONE);
        disconnectLink.setText("(<a>disconnect</a>)");
        disconnectLink.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).build());
        disconnectLink.addListener(SWT.Selection, e -> this.listener.onClose());

        addControlListener(new ResizeAdapter(this));
        showConnectView();
    }

    public Link getConnectLink() {
        return connectLink;
    }

    /**
     * Shows the connect link.
     */
    public void showConnectView() {
        // Cleared so no earlier connection text is kept once the connect view is shown.
        title = null;
        subtitle = null;
        detail = null;
        // topControl must be set before updateButtonVisibility, which reads it; layout(true, true)
        // then makes the switch visible.
        stackLayout.topControl = connectComposite;
        updateButtonVisibility();
        layout(true, true);
    }

    /**
     * Shows a live MongoDB connection; subtitle and detail may be null.
     */
    public void showConnection(final Connection3 connection, final String subtitle, final String detail) {
        // The connection name becomes the title; getInfo() must not return null here.
        showConnection(connection.getInfo().getName(), subtitle, detail);
    }

    /**
     * Shows a saved connection (a SQL connection for instance) by its name.
     */
    public void showConnection(final Connection2 connection) {
        showConnection(connection.getName(), null, null);
    }

    private void showConnection(final String title, final String subtitle, final String detail) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        // Set before refreshText, which returns early unless connectionComposite is on top.
        stackLayout.topControl = connectionComposite;
        refreshText();
        updateButtonVisibility();
        layout(true, true);
    }

    /**
     * Text of the connection label; subtitle and detail follow the title when given.
     */
    public String formatLabel(final String title, final String subtitle, final String detail) {
        // A null title gives an empty start, and blank parts are skipped. ("Prod", "admin", "2
        // collections") gives "Prod (admin) - 2 collections"; ("Prod", " ", null) gives "Prod".
        final StringBuilder text = new StringBuilder(StringUtils.defaultString(title));
        if (StringUtils.isNotBlank(subtitle)) {
            text.append(" (").append(subtitle).append(')');
        }
        if (StringUtils.isNotBlank(detail)) {
            text.append(" - ").append(detail);
        }
        return text.toString();
    }

    /**
     * Rebuilds the connection label on the display thread, after pending layout work.
     */
    public void scheduleTextRefresh() {
        SwtUtils.asyncExecIfAlive(this, this::refreshText);
    }

    private void refreshText() {
        // A refresh that arrives while the connect view is up changes nothing, so a late scheduled
        // call cannot show old text.
        if (stackLayout.topControl != connectionComposite) {
            return;
        }
        final String text = formatLabel(title, subtitle, detail);
        connectionLabel.setText(text);
        // The tooltip repeats the full text because a CLabel shortens text that does not fit.
        connectionLabel.setToolTipText(text);
        connectionComposite.layout(true, true);
    }

    /**
     * The disconnect link is there only while a connection is shown.
     */
    final void updateButtonVisibility() {
        // Derived from topControl rather than stored, so it cannot disagree with the view on top.
        final boolean connected = stackLayout.topControl == connectionComposite;
        disconnectLink.setVisible(connected);
        connectLink.setVisible(!connected);
    }
}
