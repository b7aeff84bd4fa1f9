/*
 * Lets the user type email addresses for sharing one resource, then builds a Message carrying the
 * resource as XML and one ShareUser per distinct address and sends it through SharingApi behind a
 * busy indicator. When the message's resource is a Connection2, a ShareConnectionDialog must be
 * confirmed before sending. A failed send shows an error and re-enables the inputs for a retry,
 * while success closes the dialog. Telemetry records the opening and each send outcome with its
 * recipient count.
 */
package t3.i.c.quickshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import eldanex.mongodb.app.AppLauncher;
import app.model.FolderKey;
import app.model.Message;
import app.model.Resource2;
import app.model.ShareConnectionDialog;
import app.model.ShareUser;
import app.notification.SharingApi;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Quick share a resource (e.g. task or connection) with an entered email address
 *
 */
public class QuickShareDialog extends BaseDialog {

    private final Resource2 resource;
    private Text emailField;
    private Message session;
    /**
     * Rebuilt on every OK press, so a retry uses the text as it then stands.
     */
    private ArrayList recipients;


    public QuickShareDialog(Shell parentShell, Resource2 resource) {
        super(parentShell);

        this.resource = resource;

        setPreferredSize(500, -1);
        setTitle("Quick Share " + resource.getOwner().getDescription());
        TelemetryLogger.INSTANCE.logQuickShareInvitationOpened(resource.getOwner());

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite parentComp = (Composite) super.createDialogArea(parent);
        createBoldLabel(parentComp, "Share resource: " + resource.getName());
        createLabel(parentComp,
                "Please type the email addresses of the users you would like to share this resource\n"
                        + "with separated by commas or line breaks. You will receive a notification once they\n"
                        + "receive and accept the file.\n");

        emailField = (Text) WidgetFactory2.multiLineTextFactory.createWidget(parentComp);
        emailField.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        return parentComp;
    }

    private void setInputEnabled(boolean enable) {
        emailField.setEnabled(enable);
        getButton(OK).setEnabled(enable);
        getButton(CANCEL).setEnabled(enable);
    }

    @Override
    protected void okPressed() {

        // A fresh Message per press keeps a failed attempt from carrying into the retry.
        session = new Message();
        session.setMetadata(new FolderKey());
        session.setPayload(resource.toXml());

        // The case-insensitive set acts as a seen-set: add returns false for a repeat, so only the
        // first spelling survives. "Ann, ann\nBob" is stripped and split on runs of commas and
        // whitespace into Ann, ann and Bob, and ann is dropped, leaving two recipients; blank text
        // splits to one empty string, which is filtered out, giving zero recipients.
        TreeSet<String> emailsOnly = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        //FIXME check for valid recipient emails
        recipients = Arrays.stream(emailField.getText().strip().split( "[,\\s]+"))
                .filter(Predicate.not(String::isEmpty))
                .filter(emailsOnly::add)
                .map(ShareUser::new)
                .collect(Collectors.toCollection(ArrayList::new));
        session.setAddressees(recipients);

        // Inputs stay disabled through the connection dialog and the send, so OK cannot be pressed
        // a second time meanwhile.
        setInputEnabled(false);
        Resource2 target = session.getResource();
        if (target instanceof Connection2) {
            Connection2 stub = (Connection2) target;
            // Cancelling the connection dialog re-enables input and returns without sending,
            // leaving this dialog open.
            if (new ShareConnectionDialog(getShell(), Collections.singletonList(stub)).open() != OK) {
                setInputEnabled(true);
                return;
            }
        }

        // The lambda cannot assign a local, so the result goes through an AtomicBoolean that
        // starts false.
        final AtomicBoolean success = new AtomicBoolean();
        // BusyIndicator.showWhile runs the runnable on the calling thread while showing a busy
        // cursor.
        BusyIndicator.showWhile(getShell().getDisplay(), () ->
                 AppLauncher.runWithUiPumping(() -> success.set(SharingApi.createQuickShare(session))));

        // super.okPressed runs only on success, so a failure leaves the dialog open.
        if (success.get() == false) {
            MessageDialogs.showError(getShell(),
                    "Quick Share resource", "Resource could not be quick-shared. Please try again later.");
            TelemetryLogger.INSTANCE.logOnQuickShareInvitationSent(resource.getOwner(), recipients.size(), false);
            setInputEnabled(true);
        } else {
            TelemetryLogger.INSTANCE.logOnQuickShareInvitationSent(resource.getOwner(), recipients.size(), true);
            super.okPressed();
        }

    }

    @Override
    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // Fixed base size of 497 by 285, scaled for the display, replacing the superclass size.
        initialSize.x = SwtUtils.scaleX(497);
        initialSize.y = SwtUtils.scaleY(285);

        return initialSize;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Shell parentShell = getParentShell();
        Rectangle parentBounds = parentShell.getBounds();

        // Centres on the parent: a parent at x 100 and width 1000 with a 497-pixel-wide dialog
        // gives (1000 - 497) / 2 + 100 = 351, integer division dropping the half.
        int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
        int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;

        return new Point(x, y);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

}
