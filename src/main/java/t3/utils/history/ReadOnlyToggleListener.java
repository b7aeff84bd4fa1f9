/*
 * Switches a shareable resource's read-only lock when a widget is selected. If QueryFolderDialogs
 * reports the item as unlocked, the user first confirms in a remembered message dialog and the
 * lock request then runs asynchronously. Otherwise the lock is released without a prompt. In both
 * cases the boolean outcome becomes a success or error notice, which is handed to
 * SwtUtils.syncExecIfAlive with the shell.
 */
package t3.utils.history;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.model.ShareableResource;
import app.notification.SharingApi;
import app.utils.NamedItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.widgets.SwtUtils;

class ReadOnlyToggleListener extends SelectionAdapter {
    final ShareableResource item;
    final Shell shell;
    final NamedItem entry;

    ReadOnlyToggleListener(ShareableResource item, Shell shell, NamedItem entry) {
        this.item = item;
        this.shell = shell;
        this.entry = entry;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // A null resource has nothing to lock or unlock, so the selection is ignored.
        if (item == null)
            return;

        // Make the item read-only after the user confirms
        if (QueryFolderDialogs.isUnlocked(item)) {
            // Only result 0, the "Set as read-only" button, counts as consent. Any other return,
            // such as Cancel at index 1, leaves the item unlocked.
            boolean save = MessageDialogs.showRememberedMessage(shell,
                    "Save " + entry + " as read-only",
                    entry.getTitle() + " set as read-only can only be edited by you and by the managers of your team folder. " +
                            "You can remove the read-only state at any time through the Query Manager or through the Save " + entry + " menu.\n\n" +
                            "Would you like to continue?",
                    5,
                    "set_query_readonly",
                    new String[]{"Set as read-only", IDialogConstants.CANCEL_LABEL},
                    0, 1) == 0;
            if (!save)
                return;

            // supplyAsync without an executor runs the lock call on the common ForkJoinPool, so
            // the listener returns at once. The object id is sent as its hex string.
            var action = CompletableFuture.supplyAsync(() -> SharingApi.lockResource(item.getFolderId(), item.getObjectId().toHexString()));
            // The notice is shown through syncExecIfAlive with the shell. thenAccept runs only on
            // normal completion, so a lock call that throws produces no notice here.
            action.thenAccept(state -> SwtUtils.syncExecIfAlive(shell, () -> {
                if (state)
                    NoticeManager.instance.showNotice(shell, NoticeType.SUCCESS, "Your " + entry + " was set as read-only. Until unlocked, only you and the Shared Folder managers can edit it.");
                else
                    NoticeManager.instance.showNotice(shell, NoticeType.ERROR, "An error occurred while attempting to lock your " + entry + ". Please contact support if this keeps happening.");
            }));

            // Returning here keeps the unlock branch below from running right after a lock.
            return;
        }

        // Else unlock it
        var action = CompletableFuture.supplyAsync(() -> SharingApi.releaseResource(item.getFolderId(), item.getObjectId().toHexString()));
        // Unlocking needs no confirmation. Its boolean result is reported the same way as a lock
        // result.
        action.thenAccept(state -> SwtUtils.syncExecIfAlive(shell, () -> {
            if (state)
                NoticeManager.instance.showNotice(shell, NoticeType.SUCCESS, "The read-only lock for your " + entry + " has been removed. It can now be edited by all Shared Folder editors again.");
            else
                NoticeManager.instance.showNotice(shell, NoticeType.ERROR, "An error occurred while attempting to unlock your " + entry + ". Please contact support if this keeps happening.");
        }));
    }
}
