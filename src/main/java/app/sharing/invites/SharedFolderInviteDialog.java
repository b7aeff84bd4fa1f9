package app.sharing.invites;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.sharing.roles.InvitationTableViewer;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Lists the pending invitations to shared folders; each row is accepted or declined from its own
 * column, which sends the answer at once.
 */
public class SharedFolderInviteDialog extends BaseDialog
{
    public SharedFolderInviteDialog(Shell parent)
    {
        super(parent);
        setTitle("Shared Folder Invitations");
        setPreferredSize(600, 400);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite dlgArea = (Composite) super.createDialogArea(parent);
        dlgArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        createLabel(dlgArea, "You have been invited to the following shared folders:");
        InvitationTableViewer invitations = new InvitationTableViewer(dlgArea);
        invitations.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        return dlgArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // There is only a Close button, because each row sends its answer at once and nothing is
        // left to confirm or cancel.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int id)
    {
        // Close goes straight to close(); any other button id takes the base dialog's handling.
        if (id == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(id);
        }
    }
}
