/*
 * Explains why the local license could not be refreshed and what to do about it. The notice is
 * built from wrapped paragraphs and a two-item bullet list. NoticeDialog provides the shell title,
 * the OK button and the minimum size. createControl fills the body from top to bottom, with 10- or
 * 5-pixel spacers between blocks. The support link carries source, medium and content tags that
 * identify this dialog as where the contact came from.
 */
package t3.common.license.dialog;

import t3.common.ui.dialog.notice.NoticeDialog;
import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocLinks;
import app.utils.gui.BulletLists;
import app.utils.gui.LinkWidget;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A dialog that contains information on what to do in the case that too much
 * time has passed since the last check with the license server and we 
 * still can't get an update.
 */
public class OfflineLicenseDialog extends NoticeDialog {

    /**
     * The title becomes the shell text in NoticeDialog.createDialogArea.
     */
    public OfflineLicenseDialog(final Shell parentShell, final String title) {
        super(parentShell, title);
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().build());
        // Uses the same 500-pixel width hint as NoSeatDialog, so the text wraps at a fixed width.
        composite.setLayoutData(LayoutDataBuilder.createDefault().size(500, SWT.DEFAULT).build());

        addLink(composite, "Studio 3T needs to keep your local license key up to date by periodically contacting the license portal where your license information is centrally stored. In this way Studio 3T can seamlessly pick up changes such as upgrades or extensions to your license, but also ensure that your license hasn't been revoked or your seat assigned to someone else.");
        addSpacer(composite, 10);
        // addLink returns the Link, which lets this single paragraph be set in the bold default
        // font.
        addLink(composite, "You're seeing this message because it hasn't been possible to update the local license information for some time now.")
          .setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        addSpacer(composite, 10);
        addLink(composite, "The most likely causes of this issue are:");
        // The smaller 5-pixel gap keeps the heading close to its list.
        addSpacer(composite, 5);

        // The causes are LinkWidget entries passed to BulletLists rather than addLink paragraphs,
        // so they are shown as a bulleted list.
        BulletLists.addBulletList(composite, Lists.newArrayList(
        		new LinkWidget("This machine cannot reach the Internet."),
                new LinkWidget("A firewall, proxy or other entity is blocking communication with the license manager.")
        ));

        addSpacer(composite, 10);
        addLink(composite, "Please make sure that you have a working connection to the Internet and then press \"Refresh license info\". If that doesn't solve your issue, you can " + DocLinks.salesSupport.withSource("license-manager").withMedium("dialog").withContent("expired-usage-token").htmlAnchor("reach our support team") + ".");

        addSpacer(composite, 10);
        addLink(composite, "Note that an uninterrupted connection is not required for working with Studio 3T. However, occasional connectivity is necessary so that your license can be kept up to date.");

        return composite;
    }
}
