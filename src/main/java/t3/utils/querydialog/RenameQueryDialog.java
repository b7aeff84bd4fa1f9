/*
 * Prompts for a new name for a folder or query history item and applies it through the item's
 * ResourceRegistry. The validator rejects blank names, names already used under the same parent,
 * and names longer than 125 characters. On OK, a null or unchanged value closes the dialog without
 * saving. Otherwise an edited duplicate goes to applyEdit, and showAndGetResult returns the
 * BookmarkState that results.
 */
package t3.utils.querydialog;

import java.util.Objects;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.ShareableResource;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.history.BookmarkState;
import t3.utils.gui.dialogs.TextInputDialog;

public class RenameQueryDialog extends TextInputDialog {
    final HistoryItem item;
    final ShareableResource owner;
    final Shell shell;
    final String type;
    /**
     * Stays BOOKMARK_NOT_SAVED unless okPressed reaches applyEdit, for example after Cancel or
     * when the name is unchanged.
     */
    BookmarkState result = BookmarkState.BOOKMARK_NOT_SAVED;

    public RenameQueryDialog(Shell shell, HistoryItem item) {
        super(shell, String.format("Rename %s", typeLabel(item)),
                String.format("Type the new name for the %s:", typeLabel(item)),
                item.getName(),
                RenameQueryDialog.nameValidator(item), true);
        this.shell = shell;
        this.item = item;
        this.owner = item.getResource();
        this.type = RenameQueryDialog.typeLabel(item);
    }

    private static IInputValidator nameValidator(final HistoryItem item) {
        return theName -> {
            // Surrounding spaces are ignored, so "  a  " is checked as "a".
            final String cName = theName.trim();

            if (cName.isEmpty())
                return String.format("Given %s name is empty, please enter a non-blank name.", typeLabel(item));

            //Reject a changed name that another item already uses.
            if (!Objects.equals(item.getName(), cName)) {
                // Uniqueness is checked among the children of the item's parent. Keeping the
                // current name skips this lookup, so the item never collides with itself.
                final ResourceRegistry registry = item.getResourceKind();
                if (registry.findChildByName(cName, item.getParentId()) != null)
                    return RenameQueryDialog.existsMessage(item);
            }

            // The limit applies after trimming, so 130 characters that include 5 surrounding
            // spaces still pass.
            if (cName.length() > 125)
                return QueryFolderDialogs.nameTooLongMessage(typeLabel(item));

            // For an IInputValidator, null means the input is valid.
            return null;
        };
    }

    private static String existsMessage(final HistoryItem item) {
        return String.format("Given %s name already exists.", typeLabel(item));
    }

    private static String typeLabel(final HistoryItem item) {
        // Any item that is not a FolderItem is labeled "query".
        return item instanceof FolderItem ? "folder" : "query";
    }

    @Override
    protected void okPressed() {
        final String value = getValue();
        // The comparison uses the trimmed value, so adding only spaces counts as unchanged.
        if (value == null || Objects.equals(item.getName(), value.trim())) {
            super.okPressed();
            return;
        }

        // Apply changes.
        final ResourceRegistry registry = item.getResourceKind();
        // applyEdit receives the original and an edited duplicate. The parent id is set on the
        // copy explicitly.
        HistoryItem edited = (HistoryItem) item.duplicate();
        edited.setParentId(item.getParentId());
        edited.setName(value.trim());

        // Save edits.
        result = registry.applyEdit(item, edited);
        // A failed save is only logged. The dialog still closes and the failed state is kept for
        // showAndGetResult.
        if (!result.isSaved())
            Logger.warn("Failed to rename query " + item.getName());

        super.okPressed();
    }

    @Override
    public boolean close() {
        return super.close();
    }

    /**
     * Returns whatever okPressed stored, or BOOKMARK_NOT_SAVED if no save was attempted.
     */
    public BookmarkState showAndGetResult() {
        super.open();

        return result;
    }
}
