/*
 * Base for modal notice windows, whose subclasses supply the body through createControl. The base
 * adds the parent's icons, the title, one focused OK button and a 500 by 300 starting size. After
 * creation it sets the minimum size to the current size. addSpacer and addLink build the spaced,
 * wrapped paragraphs that subclasses stack.
 */
package t3.common.ui.dialog.notice;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A 'window' that works like a modal dialog.
 */
public abstract class NoticeDialog extends BaseDialog2 {

    private final String title;

    public NoticeDialog(final Shell parentShell, final String title) {
        super(parentShell, false);
        // Because blocking is on, open() returns only after the window is closed.
        setBlockOnOpen(true);
        // APPLICATION_MODAL blocks input to the application's other windows while this one is
        // open.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        this.title = title;
    }

    @Override
    public void create() {
        super.create();
        centerAndRestore();

        // keep the shell from shrinking below its initial size
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Shell parentShell = getParentShell();
        // Copies the parent's icons when there is a parent. Without a parent, or when the images
        // are null, the shell keeps its own icons.
        if (null != parentShell) {
            final Image[] images = parentShell.getImages();
            if (null != images) {
                getShell().setImages(images);
            }
        }
        getShell().setText(title);
        // The subclass body is built inside the composite that the inherited dialog area returns.
        return createControl((Composite) super.createDialogArea(parent));
    }

    @Override
    protected Point getInitialSize() {
        return new Point(500, 300);
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // The OK button is the only button, and it takes focus.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setFocus();
    }

    protected abstract Control createControl(Composite parent);

    protected final void addSpacer(final Composite composite, final int height) {
        final Composite spacer = new Composite(composite, SWT.NONE);
        // The spacer is an empty composite 1 pixel wide, and its height hint sets the vertical
        // gap.
        spacer.setLayoutData(LayoutDataBuilder.create().size(1, height).build());
    }

    protected final Link addLink(final Composite composite, final String text) {

        final Link link = new Link(composite, SWT.WRAP);
        // Grabbing horizontal space together with SWT.WRAP lets long paragraphs wrap to the
        // available width.
        link.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        link.setText(text);
        SwtUtils.addLinkHandler(link);

        return link;
    }
}
