package t3.utils.history;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.AccessRole;
import app.model.ShareableResource;
import app.model.SharedItem;
import app.cache.FolderCache;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.RepositoryNode;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.TreeNode;
import app.utils.NamedItem;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.TextInputDialog;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class QueryFolderDialogs {

    public static final String BLANK_FOLDER_NAME_MESSAGE = "Given folder name is blank, please enter a non-blank name.";
    public static final int MAX_FOLDER_NAME_LENGTH = 125;

    /**
     * Lock toggle for a resource. The resource state is read from ResourceCache by object id, not
     * from the UI selection.
     */
    public static ActionMenuItem createReadOnlyItem(Menu menu, ShareableResource query, NamedItem itemName) {
        final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
        menuItem.setImage(IconRegistry2.getIcon(GuiIcon.LockLocked));
        menuItem.setText("&Set as read-only");

        // do not take the selected item from the UI, get the
        // meta-data from the backing cache
        final ShareableResource q = Optional.ofNullable(query)
                .map(ShareItem::getObjectId)
                .map(ObjectId::toHexString)
                .map(ResourceCache.INSTANCE::getResource)
                .orElse(null);

        final Shell shell = menu.getShell();
        menuItem.addSelectionListener(new ReadOnlyToggleListener(q, shell, itemName));

        // A null account disables the item, just like a missing resource or folder.
        final AccountDetails info = AccountManager.INSTANCE.getAccountDetails();

        // needs a stored resource inside a folder and a signed-in account
        if (q == null || q.getFolderId() == null || info == null) {
            menuItem.setEnabled(false);
        } else {
            final SharedItem item = FolderCache.INSTANCE.getSharedFolder(q.getFolderId());
            // only editors of the shared folder may change the lock
            if (item == null || !item.isEditable()) {
                menuItem.setEnabled(false);
            }
            // a locked resource can be unlocked by a folder admin or
            // the current lock holder
            if (q.getLockedBy() != null) {
                menuItem.setText("Remove read\u2012only lock");
                menuItem.setImage(IconRegistry2.getIcon(GuiIcon.LockUnlocked));
                // Only an ADMIN of the folder or the lock holder can unlock. The username match
                // ignores case.
                if (item == null || (item.getPermission() != AccessRole.ADMIN && !q.getLockedBy()
                        .getEmail()
                        .equalsIgnoreCase(info.getLogin()))) {
                    menuItem.setEnabled(false);
                }
            }

        }
        return menuItem;
    }

    /**
     * Checks run in this order: unsaved, missing folder, read-only folder, unlocked, no account,
     * then lock owner. Each earlier check short-circuits the later ones.
     */
    public static SaveChoice getSaveOption(Shell shell, ShareableResource query, NamedItem itemName) {

        final ShareableResource q = Optional.ofNullable(query)
                .map(ShareItem::getObjectId)
                .map(ObjectId::toHexString)
                .map(ResourceCache.INSTANCE::getResource)
                .orElse(null);

        // A null resource, or one with no folder, counts as unsaved and is saved directly.
        if (isUnsaved(q)) {
            return SaveChoice.SAVE;
        }

        // unable to lookup backing folder for 'item'
        final SharedItem share = FolderCache.INSTANCE.getSharedFolder(q.getFolderId());
        if (share == null) {
            return SaveChoice.SAVE_AS;
        }

        // folder read-only?
        if (!share.isEditable()) {
            return SaveChoice.SAVE_AS;
        }

        // resource is unlocked and folder is writable
        // so just save the item
        if (isUnlocked(q)) {
            return SaveChoice.SAVE;
        }

        final AccountDetails details = AccountManager.INSTANCE.getAccountDetails();

        if (details == null) {
            return SaveChoice.SAVE_AS;
        }

        // if the resource is not unlocked
        // the user can in theory
        // save the resource but this should only
        // be available from an
        // explicit end-user action
        if (isLockOwnedBy(q, share, details)) {
            // Button 0 is Overwrite and 1 is Cancel. Only index 0 becomes SAVE.
            return MessageDialogs.showRememberedMessage(shell,
                    "Save changes to " + itemName,
                    "The current " + itemName + " is set as read\u2012only. The shared folder editor who set the lock and the shared folder managers can choose to overwrite read\u2012only " + itemName.getTypeName() + " at any time.\n\n" + "Would you like to overwrite the current " + itemName + "?",
                    MessageDialog.CONFIRM,
                    "overwrite_locked_query",
                    new String[]{"Overwrite", IDialogConstants.CANCEL_LABEL},
                    0,
                    1) == 0 ? SaveChoice.SAVE : SaveChoice.CANCEL;
        } else {
            return MessageDialogs.confirmWithLabel(shell,
                    "Save changes to " + itemName,
                    "This " + itemName + " is currently set in read-only mode, and any changes can "
                            + "only be saved as a new " + itemName + " until the lock is released by its "
                            + "owner or by a folder admin.\n\nWould you like to save your changes as a new " + itemName + "?",
                    "Save as") ? SaveChoice.SAVE_AS : SaveChoice.CANCEL;
        }
    }

    /**
     * isNotEditable is true for unsaved or unlocked resources, and here those return true. A
     * locked resource needs an account and lock ownership.
     */
    public static boolean canEdit(ShareableResource query) {
        if (!isNotEditable(query)) {
            AccountDetails details = AccountManager.INSTANCE.getAccountDetails();
            if (details == null) {
                return false;
            }
            // A locked resource reaches this point, which is what isLockOwnedBy needs for its
            // getLockedBy() call.
            SharedItem share = FolderCache.INSTANCE.getSharedFolder(query.getFolderId());
            return isLockOwnedBy(query, share, details);
        }
        return true;
    }

    /**
     * Precondition: q must be locked, or this throws NullPointerException. A null share grants no
     * ADMIN rights. The lock holder (case-insensitive) or any folder ADMIN qualifies.
     */
    public static boolean isLockOwnedBy(ShareableResource q, SharedItem share, AccountDetails details) {
        return q.getLockedBy()
                .getEmail()
                .equalsIgnoreCase(details.getLogin()) || (share != null && share.getPermission() == AccessRole.ADMIN);
    }


    public static boolean isNotEditable(ShareableResource query) {
        return isUnsaved(query) || isUnlocked(query);
    }

    private static boolean isUnsaved(ShareableResource query) {
        return query == null || query.getFolderId() == null;
    }

    /**
     * Expects a non-null resource. Callers check isUnsaved first.
     */
    static boolean isUnlocked(ShareableResource query) {
        return query.getLockedBy() == null;
    }

    /**
     * For any other node type nothing happens and the consumer is never called.
     */
    public static void addFolder(TreeNode node, Shell shell, BiConsumer consumer) {
        if (node instanceof FolderNode) {
            addQueryFolderForDataset((FolderNode) node, shell, consumer);
        } else if (node instanceof RepositoryNode) {
            addQueryFolderFor((RepositoryNode) node, shell, consumer);
        }
    }

    /**
     * Creates the query folder using the text entered by the user as folder name
     *
     * @param group the node under whose root (local or shared folder) the new folder is made
     * @param shell shell to display dialogs from
     */
    public static void addQueryFolderFor(final RepositoryNode group, final Shell shell, final BiConsumer consumer) {
        final TextInputDialog dialog = new TextInputDialog(shell, "Add Query folder", "Please enter your query folder name", "New Folder", folderNameValidator(), true);
        String name = "";
        AtomicBoolean retry = new AtomicBoolean(false);
        AtomicReference<FolderItem> RESULT = new AtomicReference<>();
        // The dialog reopens after a blank name or a duplicate name. Only a valid new folder or a
        // cancel ends the loop.
        do {
            retry.set(false);
            if (dialog.open() == 0) {
                name = Strings.nullToEmpty(dialog.getValue());
                name = name.strip();
                if (!name.isEmpty()) {
                    final UUID id;
                    // A top-level group creates the folder under the local root; a group inside a
                    // shared folder uses that folder's root, as the group's own resources do.
                    if (group.isTopLevel()) {
                        id = ResourceRegistry.getLocalRootId();
                    } else {
                        id = ResourceRegistry.findOrCreateFor(((SharedFolderNode) group.getRootNode()).getSharedItem()).getRootId();
                    }

                    createFolder(id, name, shell, (BiConsumer<Boolean, FolderItem>) (ok, f) -> {
                        // createFolder gives a null folder only for a duplicate name, which asks
                        // for another attempt.
                        retry.set(f == null);
                        RESULT.set(f);
                    });
                } else {
                    MessageDialogs.showError(shell, "Blank Query folder name", BLANK_FOLDER_NAME_MESSAGE);
                }
            } else {
                // user cancelled creating the folder
                // so, no retry
                consumer.accept(false, null);
                return;
            }
        } while (name.isEmpty() || retry.get());

        // retry is false when the loop ends, so this always passes true and the created folder.
        consumer.accept(!retry.get(), RESULT.get());
    }

    /**
     * Creates the query folder using the text entered by the user as folder name
     *
     * @param folder the dataset folder where the folder should be added
     * @param shell  shell to display dialogs from
     */
    public static void addQueryFolderForDataset(final FolderNode folder, final Shell shell, final BiConsumer consumer) {
        final TextInputDialog dialog = new TextInputDialog(shell, "Add Query folder", "Please enter your query folder name", "New Folder", folderNameValidator(), true);
        String name = "";
        AtomicBoolean retry = new AtomicBoolean(false);
        AtomicReference<FolderItem> RESULT = new AtomicReference<>();
        do {
            retry.set(false);
            if (dialog.open() == 0) {
                name = Strings.nullToEmpty(dialog.getValue());
                name = name.strip();
                if (!name.isEmpty()) {
                    final UUID id;
                    // Local folders use the local root id and shared folders use their registry
                    // root. Any other folder type passes a null parent id.
                    if (folder instanceof LocalResourcesFolder) {
                        id = ResourceRegistry.getLocalRootId();
                    } else {
                        if (folder instanceof SharedFolderNode) {
                            SharedItem share = ((SharedFolderNode) folder).getSharedItem();
                            id = ResourceRegistry.findOrCreateFor(share).getRootId();
                        } else {
                            id = null;
                        }
                    }
                    createFolder(id, name, shell, (BiConsumer<Boolean, FolderItem>) (ok, f) -> {
                        retry.set(f == null);
                        RESULT.set(f);
                    });
                } else {
                    MessageDialogs.showError(shell, "Blank Query folder name", BLANK_FOLDER_NAME_MESSAGE);
                }
            } else {
                // user cancelled creating the folder
                consumer.accept(false, null);
                return;
            }
        } while (name.isEmpty() || retry.get());

        consumer.accept(!retry.get(), RESULT.get());
    }

    /**
     * Name validator for ensuring that a user has provided a non-blank folder name
     *
     * @return the input validator which validates for non-blank folder name
     */
    public static IInputValidator folderNameValidator() {
        return input -> {
            // A null returned from the validator means the input is accepted. Surrounding
            // whitespace is ignored when measuring.
            final String name = input.trim();
            if (name.isEmpty()) {
                return BLANK_FOLDER_NAME_MESSAGE;
            }
            // Up to 125 characters is allowed. 126 or more is rejected.
            if (name.length() > MAX_FOLDER_NAME_LENGTH) {
                return nameTooLongMessage("folder");
            }
            return null;
        };
    }

    /**
     * @param fileType the type of the file
     * @return the message complaining that the name has more than max allowed characters
     */
    public static String nameTooLongMessage(final String fileType) {
        // Example: "folder" gives "Given folder name exceeds maximum limit of 125 characters".
        return String.format("Given %s name exceeds maximum limit of %d characters", fileType, MAX_FOLDER_NAME_LENGTH);
    }

    /**
     * Creates the query folder unless a folder with the same name already exists
     *
     * @param id     the id of the parent the folder should be added to
     * @param name   the entered folder name
     * @param shell  shell to display dialogs from
     * @param action the action to perform after folder creation
     */
    private static void createFolder(final UUID id, final String name, final Shell shell, final BiConsumer action) {
        // Duplicates are checked only among the siblings under id, ignoring case, so "Reports"
        // blocks "reports".
        final boolean exists = ResourceRegistry.primary.listChildren(id).stream().anyMatch(e -> e.getFolderName().equalsIgnoreCase(name));
        if (exists) {
            final String message = "Given folder name already exists, please enter a different name for the folder.";
            MessageDialogs.showError(shell, "Duplicate folder name", message);
            // The duplicate path reports (false, null). Callers treat the null folder as a request
            // to retry.
            action.accept(false, null);
        } else {
            FolderItem folder = new FolderItem(name, Instant.now());
            folder.setParentId(id);
            // The flag is moveToTree's result, and the folder is passed on either way.
            action.accept(ResourceRegistry.moveToTree(folder, false), folder);
        }
    }

}
