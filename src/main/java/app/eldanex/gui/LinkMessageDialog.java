/*
 * A JFace message dialog that adds a clickable link below the standard message, showing the given
 * address as both the link text and its target.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class LinkMessageDialog extends MessageDialog {

    final String url;
    final AppWindow owner;

    LinkMessageDialog(AppWindow owner, Shell shell, String dialogTitle, Image image, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String url) {
        super(shell, dialogTitle, image, message, dialogImageType, dialogButtonLabels, defaultIndex);
        this.owner = owner;
        this.url = url;
    }

    /**
     * JFace calls this while building the dialog area, and the returned composite becomes the
     * custom area. It grabs horizontal space so that the link, centred inside it, sits in the
     * middle of the dialog width.
     */
    @Override
    protected Control createCustomArea(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        comp.setLayout(GridLayoutBuilder.create().build());

        Link link = new Link(comp, SWT.NONE);
        // Link markup: the text between the anchor tags is what the user sees, and the href value
        // is what the selection event reports.
        link.setText("<a href=\"" + url + "\">" + url + "</a>");
        link.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        // Clicks go to a listener that receives this dialog, so it can reach both url and owner.
        link.addSelectionListener(new OpenProgramSelectionListener(this));

        return comp;
    }
}
