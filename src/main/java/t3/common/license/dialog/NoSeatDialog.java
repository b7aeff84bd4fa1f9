/*
 * Tells a user who is listed on a license but has no seat why they only get the Free features. It
 * shows four wrapped paragraphs and a link to the license management site. NoticeDialog supplies
 * the title, the OK button and the sizing, and createControl builds the body. A seat holder name
 * can be set on the dialog through setSeatHolder.
 */
package t3.common.license.dialog;

import t3.common.ui.dialog.notice.NoticeDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocLinks;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A dialog that is displayed when the local
 * user does not have a seat assigned.
 */
public class NoSeatDialog extends NoticeDialog {

    private String seatHolder;

    /**
     * The title becomes the shell text in NoticeDialog.createDialogArea.
     */
    public NoSeatDialog(final Shell parentShell, final String title) {
        super(parentShell, title);
    }

    public void setSeatHolder(final String seatHolder) {
        this.seatHolder = seatHolder;
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().build());
        // A 500-pixel width hint keeps the wrapped paragraphs at a fixed reading width.
        composite.setLayoutData(LayoutDataBuilder.createDefault().size(500, SWT.DEFAULT).build());

        addLink(composite, "You are listed as a user of this license, but have no seat assigned.");
        // A 10-pixel spacer goes between each pair of paragraphs.
        addSpacer(composite, 10);
        addLink(composite, "This is probably because you're the owner of this license and are not assigned to the 'User' role. You need the 'User' role in order to use Studio 3T with this license.");
        addSpacer(composite, 10);
        // htmlAnchor turns the license site address into anchor markup, which the Link widget from
        // addLink shows as a clickable link.
        addLink(composite, "You can manage your license through our " + DocLinks.licenseSite.htmlAnchor("License Manager") + ".");
        addSpacer(composite, 10);
        addLink(composite, "Until then, you will have access to all Studio 3T Free features.");

        return composite;
    }
}
