package t3.utils.export.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.dialog.UpsellDialog;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Row shown to users of a limited edition: a link to upgrade so they can use what the page offers.
 * The upgrade dialog opens from the link; when it closes, onUpgradeDialogClosed runs so the page
 * can rebuild itself if the licence changed meanwhile.
 */
public class UpgradePrompt extends Composite {

    public UpgradePrompt(final Composite parent, final String purpose, final Runnable onUpgradeDialogClosed) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
        setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final Label icon = new Label(this, SWT.NONE);
        icon.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseExportUpsell));

        // SWT.WRAP with the horizontal grab lets a long purpose wrap instead of widening the row.
        final Link link = new Link(this, SWT.WRAP);
        // Link parses its text as markup, so purpose should be plain text without <a> tags.
        link.setText("<a>Upgrade</a> to " + purpose + ".");
        link.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        link.addListener(SWT.Selection, e -> {
            new UpsellDialog(getShell()).open();
            // Runs after every close of the dialog, whether or not the licence changed.
            onUpgradeDialogClosed.run();
        });
    }
}
