/*
 * Shows an incoming share message as a fixed-size dialog with Accept, Decline and Cancel buttons.
 * createDialogArea writes a bold headline and a sentence naming the sender's email and the
 * resource. addDetails then builds a bordered two-column panel: the resource icon on the left, and
 * on the right a column of facts that depends on the share's type. Decline is handled here by
 * setting RESULT_DECLINE as the return code and closing, while Accept and Cancel go to the base
 * dialog's button handling.
 */
package app.sharing.invites;

import java.time.Instant;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.model.Message;
import app.model.Resource2;
import app.model.ResourceType;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.time.TimeUtils;
import eldanex.gui.recent.HistoryItem;
import t3.eldanex.gui.actions.QueryPreviewPanel;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ReceiveShareDialog extends BaseDialog
{
    /**
     * These two values serve both as button ids in createButtonsForButtonBar and as the codes
     * callers can read back after the dialog closes.
     */
    public static final int RESULT_ACCEPT = 0;
    public static final int RESULT_DECLINE = -1;

    /**
     * Every label reads from this message: its name, sender, resource, type and creation time.
     */
    private final Message share;

    protected ReceiveShareDialog(Shell parent, Message share)
    {
        super(parent);
        this.share = share;
        setTitle("Receive Quick Share");
        setPreferredSize(500, -1);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The base class's area is reused as the parent for all content and is made to grab space
        // in both directions, so the detail panel can stretch.
        Composite dlgArea = (Composite) super.createDialogArea(parent);
        dlgArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        createBoldLabel(dlgArea, String.format("Review resource: %s", share.getName()));
        // The sender shown is share.getSender().getEmail(), and the same share name is repeated
        // inside the quotes.
        createLabel(dlgArea, String.format("%s would like to share the resource \"%s\" with you. Would you like to save this resource or dismiss the request?", share.getSender().getEmail(), share.getName()));
        addDetails(dlgArea);

        return dlgArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // The last argument marks the default button, so only Cancel is the default and pressing
        // Enter does not accept the share.
        createButton(parent, RESULT_ACCEPT, "Accept", false);
        createButton(parent, RESULT_DECLINE, "Decline", false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    }

    @Override
    protected boolean isResizable()
    {
        return false;
    }

    @Override
    protected void buttonPressed(int id)
    {
        // Decline uses the id -1, so it is closed here with an explicit return code. Every other
        // id, Accept (0) and Cancel, goes to the base implementation.
        if (id == RESULT_DECLINE) {
            setReturnCode(RESULT_DECLINE);
            close();
        } else {
            super.buttonPressed(id);
        }
    }

    /**
     * Builds a bordered panel with two grid columns, the icon label first and then a wrapper
     * composite. The wrapper stacks the type, any connection details, the upload and modification
     * times and, for bookmarks, a query preview.
     */
    private void addDetails(Composite dlgArea)
    {
        Resource2 resource = share.getResource();
        Instant uploadTime = share.getCreationTime();
        Instant lastModified = resource.getLastModified();
        ResourceType type = share.getType();

        Composite detailPanel = new Composite(dlgArea, SWT.BORDER);
        detailPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        detailPanel.setLayout(GridLayoutBuilder.swtDefaults().columns(2).build());
        {
            // This label has empty text and only carries the resource's icon from IconRegistry2.
            Label icnPnl = createLabel(detailPanel, "");
            GridData gd = LayoutDataBuilder.swtDefaults().align(SWT.LEFT, 128).span(1, 1).grab(false, true).create();
            icnPnl.setLayoutData(gd);
            icnPnl.setImage(IconRegistry2.getIcon(resource.getIcon()));
            
            Composite wrapper = new Composite(detailPanel, SWT.NONE);
            wrapper.setLayout(GridLayoutBuilder.fillDefaults().build());
            wrapper.setLayoutData(LayoutDataBuilder.fillDefaults().span(1, 1).grab(true, true).create());
            {
                // The type text comes from the resource's owner, while the branches below test the
                // share's own type.
                createLabel(wrapper, "Type: " + resource.getOwner().getDescription());
                // Server and security lines are added only when the share type is a MongoDB or SQL
                // connection and the resource is a Connection2. Any other combination skips them
                // without output.
                if (type == ResourceType.MONGODB_CONNECTION || type == ResourceType.SQL_CONNECTION)
                {
                    if (resource instanceof Connection2)
                    {
                        Connection2 conn = (Connection2) resource;
                        createLabel(wrapper, "DB Server: " + conn.getServerInfo());
                        String sec = conn.getSecurityInfo();
                        // An empty security string is shown as "none", so "Security: " never
                        // appears with nothing after it.
                        createLabel(wrapper, "Security: " + (sec.isEmpty() ? "none" : sec));
                    }
                }
                // Each missing timestamp is shown as "[unknown]" instead of a formatted date.
                createLabel(wrapper, "Uploaded on: " + (uploadTime == null ? "[unknown]" : TimeUtils.formatDateTimeLong(uploadTime)));
                createLabel(wrapper, "Last modified: " + (lastModified == null ? "[unknown]" : TimeUtils.formatDateTimeLong(lastModified)));
                
                // For bookmark shares the resource is cast to HistoryItem, so such a share must
                // carry a HistoryItem resource. The preview sits in its own fill-layout composite
                // under a separator.
                if (type == ResourceType.BOOKMARK)
                {
                    SwtUtils.createSeparator(wrapper);
                    createLabel(wrapper, "Query preview:");
                    
                    Composite queryPanel = new Composite(wrapper, SWT.NONE);
                    queryPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
                    queryPanel.setLayout(GridLayoutBuilder.fillDefaults().build());
                    new QueryPreviewPanel(queryPanel, SWT.BORDER).setItem((HistoryItem) resource);
                }
            }
        }
    }
}
