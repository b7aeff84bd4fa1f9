package app.sharing.invites;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.connections.tree.ContainerNode;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Asks what to do with dropped items whose names are already taken under the drop target. The
 * pairs hold (existing, dropped) nodes; one row per existing node, with the chosen action. Without
 * any conflict the dialog is not shown and open() returns OK at once.
 * <p>
 * On OK: dropped items to be left alone are removed from the id list handed in,
 * {@link #getReplacedIds()} maps the dropped key to the existing key that replaces it (a folder is
 * merged into it), and {@link #getSavedCopyNames()} holds the new names of the dropped items kept
 * next to the existing ones.
 */
public class ConflictResolutionDialog extends BaseDialog
{
    private final List ids;
    private final List<Pair<ContainerNode, ContainerNode>> pendingPairs;
    private final Map<String, String> replacedIds = new HashMap<>();
    private final Map<UUID, String> savedCopyNames = new HashMap<>();
    private ShareTreeViewer conflictViewer;

    public ConflictResolutionDialog(Shell parent, List ids, List pendingPairs)
    {
        super(parent);
        this.ids = ids;
        this.pendingPairs = pendingPairs;
        setTitle("Resolve Name Conflicts");
        setPreferredSize(600, 350);
    }

    @Override
    public int open()
    {
        // With no conflicts there is nothing to ask, so the dialog never opens. The caller gets
        // OK, both result maps stay empty and the id list is unchanged.
        if (pendingPairs.isEmpty()) {
            return Window.OK;
        }
        return super.open();
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite dlgArea = (Composite) super.createDialogArea(parent);
        dlgArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        createLabel(dlgArea, "Items with these names already exist at the drop target. Choose what to do with each:");
        conflictViewer = new ShareTreeViewer(dlgArea, pendingPairs);
        conflictViewer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        return dlgArea;
    }

    @Override
    protected void okPressed()
    {
        // The registry is keyed by the existing node's key, the same key the action column's
        // editor writes under.
        Map actions = conflictViewer.getActions();
        for (Pair<ContainerNode, ContainerNode> pair : pendingPairs) {
            ContainerNode existing = pair.getFirst();
            ContainerNode dropped = pair.getSecond();
            // A pair with no key on either side gets no entry in any result, and its dropped item
            // stays in the id list.
            if (existing.getKey() == null || dropped.getKey() == null) {
                continue;
            }
            // A row the user never changed counts as keeping the existing item.
            ConflictResolution action = (ConflictResolution) actions.getOrDefault(existing.getKey(), ConflictResolution.KEEP_EXISTING);
            switch (action) {
                case KEEP_EXISTING:
                    replacedIds.put(dropped.getKey(), existing.getKey());
                    break;
                case KEEP_BOTH:
                    // The dropped key must parse as a UUID, or UUID.fromString throws
                    // IllegalArgumentException. For example, a dropped "Reports" is kept as
                    // "Reports (copy)".
                    savedCopyNames.put(UUID.fromString(dropped.getKey()), dropped.getName() + " (copy)");
                    break;
                case CANCEL:
                default:
                    // This removes by UUID value through List.remove(Object), so the item leaves
                    // the list only if the list holds UUIDs.
                    ids.remove(UUID.fromString(dropped.getKey()));
                    break;
            }
        }
        // The results are filled before the base class closes with OK. Cancel never reaches this
        // method, so the maps stay empty.
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, "Continue", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    public Map<String, String> getReplacedIds()
    {
        return replacedIds;
    }

    public Map<UUID, String> getSavedCopyNames()
    {
        return savedCopyNames;
    }
}
