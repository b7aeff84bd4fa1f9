package app.sharing.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import app.model.Task;
import app.sharing.invites.InvitationManager;
import app.utils.TreeTypePanel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.treeview.DelegatingLabelProvider;
import t3.utils.widgets.SwtUtils;

/**
 * Lists pending shared folder invitations, with one Accept and one Decline button column per row.
 */
public class InvitationTableViewer extends TreeTypePanel {

    final Image acceptImage = IconRegistry2.getIcon(GuiIcon.TickGreen);
    final Image declineImage = IconRegistry2.getIcon(GuiIcon.DeclineColour);

    protected TreeViewerColumn acceptColumn;
    protected TreeViewerColumn declineColumn;

    public InvitationTableViewer(Composite parent) {
        super(parent);

        // Row paddings are given in scaled pixels.
        textPaddingY = SwtUtils.scaleY(5);
        iconOffsetY = SwtUtils.scaleY(7);
        textPaddingX = SwtUtils.scaleY(10);

        // Column weights 4:1:1 give the type column two thirds of the width.
        columnLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(4));

        acceptColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        columnLayout.setColumnData(acceptColumn.getColumn(), new ColumnWeightData(1));
        acceptColumn.getColumn().setText("Accept");
        DelegatingStyledCellLabelProvider acceptProvider = createLabelProvider("Accept", acceptImage);
        acceptColumn.setLabelProvider(acceptProvider);
        // Accept and Decline differ only in label, icon and this callback, which the editing
        // support invokes for the row's task.
        acceptColumn.setEditingSupport(createEditingSupport(InvitationManager.INSTANCE::acceptSharedFolderInvitation));

        declineColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        columnLayout.setColumnData(declineColumn.getColumn(), new ColumnWeightData(1));
        declineColumn.getColumn().setText("Decline");
        DelegatingStyledCellLabelProvider declineProvider = createLabelProvider("Decline", declineImage);
        declineColumn.setLabelProvider(declineProvider);
        declineColumn.setEditingSupport(createEditingSupport(InvitationManager.INSTANCE::declineSharedFolderInvitation));

        // Fills the table once here. refreshInvitations must be called again after the invitation
        // list changes.
        refreshInvitations();
    }

    final void refreshInvitations() {
        treeViewer.setInput(loadInvitations());
    }

    private InviteNode[] loadInvitations() {
        List<InviteNode> invitations = new ArrayList<>();
        InvitationManager.INSTANCE.getTeamSharingFolderInvitations().forEach(invitation -> {
            invitations.add(new InviteNode(invitation));
        });
        // A new array on each call, empty when there are no invitations.
        return invitations.toArray(InviteNode[]::new);
    }

    /**
     * Create a label provider for the accept and decline column
     *
     * @param name  string by which to refer to the accept or decline column
     * @param image icon used represent the accept or decline button
     * @return the label provider for the accept or decline button column
     */
    private DelegatingStyledCellLabelProvider createLabelProvider(String name, Image image) {
        return new InviteImageLabelProvider(this, new DelegatingLabelProvider(new ColumnLabelProvider()), image, name);
    }

    /**
     * Create an editing support object for the accept and decline colums
     *
     * @return an editing support object for the accept or decline button column
     */
    private EditingSupport createEditingSupport(Consumer<Task> callback) {
        return new InviteEditingSupport(this, getViewer(), callback);
    }
}
