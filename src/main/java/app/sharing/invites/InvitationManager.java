/*
 * Tracks the folder invitations (Task) and Quick Share requests (Message) already shown to the
 * user, raises an info notice for each new one, and runs the accept and decline flows through
 * SharingApi. Server calls run on CompletableFuture worker threads, and every dialog or notice is
 * posted to the SWT display thread through SwtUtils. The two CopyOnWriteArraySets are the shared
 * state. Entries are added by the two show*Notification methods and leave through the remove
 * helpers or resetInvites. After each change the matching group of registered Runnables is run so
 * views can read the getters again. setupEventHandler connects NotificationService events to this
 * manager through a ShareEventListener.
 */
package app.sharing.invites;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.actions.SaveQueryDialog;
import eldanex.gui.recent.HistoryItem;
import app.model.Message;
import app.model.ResourceType;
import app.model.Task;
import app.notification.NotificationHandler;
import app.notification.NotificationService;
import app.notification.SharingApi;
import t3.veltavio.connection.SqlConnection;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.history.ActionLocation;
import t3.utils.history.TabType;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A single-constant enum, so INSTANCE is the one holder of the shown sets and listener
 * registrations for the whole application.
 */
public enum InvitationManager {
    INSTANCE;

    /**
     * The remove helpers compare against this exact size. For example, with 100 requests shown and
     * one declined, the list is fetched again with retrieve*AndNotify; with 40 shown, the
     * listeners just run.
     */
    public static final int MAX_INVITES_NBR = 100;
    /**
     * Runnables run after any change to the Quick Share set. They take no argument and are
     * expected to read the getters. Being a HashSet, registering the same Runnable twice keeps one
     * copy, which runs once per change.
     */
    private final Set<Runnable> onQuickShareUpdate = new HashSet<>();
    /**
     * Counterpart listener group for changes to the folder-invitation set.
     */
    private final Set<Runnable> onFolderInvitationsUpdate = new HashSet<>();
    /**
     * Both sets keep arrival order, and a failed add is what stops a notification from
     * showing twice.
     */
    private final Set<Message> alreadyShownQuickShares = new CopyOnWriteArraySet<>();
    /**
     * Adding and removing a Task relies on Task.equals, so a task fetched again is skipped only if
     * it equals the stored one.
     */
    private final Set<Task> alreadyShownInvitations = new CopyOnWriteArraySet<>();

    /**
     * Returns the live set, not a copy, so callers see later additions and removals. Iteration
     * works on a snapshot, so a concurrent change does not break a loop over it.
     */
    public Set<Task> getTeamSharingFolderInvitations() {
        return alreadyShownInvitations;
    }

    /**
     * The remove helpers compare this against MAX_INVITES_NBR to choose between refetching and
     * just notifying.
     */
    public int getNbrTeamSharingFolderInvitations() {
        return alreadyShownInvitations.size();
    }

    /**
     * Live set of shown Quick Share messages, with the same snapshot iteration as the folder set.
     */
    public Set<Message> getQuickShareInvitations() {
        return alreadyShownQuickShares;
    }

    public int getNbrQuickShareInvitations() {
        return alreadyShownQuickShares.size();
    }

    public void addOnQuickShareUpdate(Runnable runnable) {
        onQuickShareUpdate.add(runnable);
    }

    /**
     * Removal needs the same instance that was added, since lambdas and method references compare
     * by identity.
     */
    public void removeOnQuickShareUpdate(Runnable runnable) {
        onQuickShareUpdate.remove(runnable);
    }

    public void addOnFolderInvitationsUpdate(Runnable runnable) {
        onFolderInvitationsUpdate.add(runnable);
    }

    public void removeOnFolderInvitationsUpdate(Runnable runnable) {
        onFolderInvitationsUpdate.remove(runnable);
    }

    /**
     * Hands a new ShareEventListener, bound to this manager, to NotificationService.
     */
    public void setupEventHandler() {
        NotificationService.INSTANCE.addEventHandler(createNotificationHandler());
    }

    /**
     * runAsync without an executor uses the common ForkJoin pool. It fetches the whole list, shows
     * a notice for each task not yet in the set, then runs the listeners once even if nothing was
     * new.
     */
    public void retrieveInvitationsAndNotify() {
        CompletableFuture.runAsync(() -> {
            final var tasks = SharingApi.getInvitations();
            for (final var task : tasks) {
                showFolderInvitationNotification(task);
            }
            onFolderInvitationsUpdate.forEach(Runnable::run);
        });
    }

    /**
     * Same flow for Quick Shares: each message passes the dedup check, then the listeners run
     * once.
     */
    public void retrieveQuickSharesAndNotify() {
        CompletableFuture.runAsync(() -> {
            final var messages = SharingApi.getQuickShares();
            for (final var message : messages) {
                showQuickShareNotification(message);
            }
            onQuickShareUpdate.forEach(Runnable::run);
        });
    }

    /**
     * Bulk removal by hex id strings, the form returned by the SharingApi batch calls. wasFull
     * must be read before removeIf, because afterwards the size has already dropped below the
     * limit. The refetch or the listeners run even when no id matched.
     */
    private void removeQuickShares(final List<String> sharedIds) {
        // A full list may have left entries out, so it is fetched again
        final boolean wasFull = getNbrQuickShareInvitations() == MAX_INVITES_NBR;
        alreadyShownQuickShares.removeIf(message -> sharedIds.contains(message.getObjectId().toHexString()));
        if (wasFull) {
            retrieveQuickSharesAndNotify();
        } else {
            onQuickShareUpdate.forEach(Runnable::run);
        }
    }

    /**
     * A null argument is a no-op. Unlike the bulk version, nothing is notified when the message
     * was not in the set. For example, 100 entries with the message present leads to a refetch; 40
     * entries leads to the listeners only.
     */
    private void removeQuickShare(final Message message) {
        if (message == null) {
            return;
        }
        final boolean wasFull = getNbrQuickShareInvitations() == MAX_INVITES_NBR;
        final boolean removed = alreadyShownQuickShares.remove(message);
        if (wasFull && removed) {
            retrieveQuickSharesAndNotify();
        } else if (removed) {
            onQuickShareUpdate.forEach(Runnable::run);
        }
    }

    /**
     * Finds the shown message whose ObjectId equals containerId. With no match, null is passed on
     * and removeQuickShare returns without notifying anyone.
     */
    final void deleteQuickShareContainer(final ObjectId containerId) {
        removeQuickShare(alreadyShownQuickShares.stream()
                .filter(shareItem -> Objects.equals(shareItem.getObjectId(), containerId))
                .findAny()
                .orElse(null));
    }

    /**
     * Folder counterpart of removeQuickShares, matching on the hex form of each task id.
     */
    private void removeFolderInvitations(final List<String> sharedIds) {
        // A full list may have left entries out, so it is fetched again
        final boolean wasFull = getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
        alreadyShownInvitations.removeIf(task -> sharedIds.contains(task.getId().toHexString()));
        if (wasFull) {
            retrieveInvitationsAndNotify();
        } else {
            onFolderInvitationsUpdate.forEach(Runnable::run);
        }
    }

    /**
     * Same rules as removeQuickShare: a null or absent task changes nothing and triggers no
     * listener.
     */
    private void removeFolderInvitation(final Task task) {
        if (task == null) {
            return;
        }
        final boolean wasFull = getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
        final boolean removed = alreadyShownInvitations.remove(task);
        if (wasFull && removed) {
            retrieveInvitationsAndNotify();
        } else if (removed) {
            onFolderInvitationsUpdate.forEach(Runnable::run);
        }
    }

    /**
     * Matches on Task.getId; Objects.equals also handles a null id on either side.
     */
    final void deleteFolderInvitation(final ObjectId folderId) {
        removeFolderInvitation(alreadyShownInvitations.stream()
                .filter(task -> Objects.equals(task.getId(), folderId))
                .findAny()
                .orElse(null));
    }

    /**
     * Fetches one invitation by id off the UI thread. A null result is reported on the display
     * thread as not found. Otherwise the task passes the usual dedup check, and the listeners run
     * even if the task was already shown.
     */
    final void retrieveInvitationAndNotify(final String id) {
        CompletableFuture.supplyAsync(() -> SharingApi.getInvitation(id))
                .thenAccept(task -> {
                    if (task == null) {
                        SwtUtils.asyncExecOnDisplay(() -> {
                            MessageDialogs.showError(AppWindow.getShell(), "Invitation not found",
                                    "The invitation could not be found. Has it already been accepted or declined?");
                        });
                    } else {
                        showFolderInvitationNotification(task);
                        onFolderInvitationsUpdate.forEach(Runnable::run);
                    }
                });
    }

    /**
     * Quick Share twin. previewQuickShare returns the message with its content, and a null result
     * gets the shared not-found error.
     */
    final void retrieveQuickSharePreviewAndNotify(final String id) {
        CompletableFuture.supplyAsync(() -> SharingApi.previewQuickShare(id))
                .thenAccept(message -> {
                    if (message == null) {
                        SwtUtils.asyncExecOnDisplay(this::showErrorQuickShareNotFound);
                    } else {
                        showQuickShareNotification(message);
                        onQuickShareUpdate.forEach(Runnable::run);
                    }
                });
    }

    /**
     * The returned index picks the action: 0 is the first button, Accept, and 1 is Decline. Any
     * other value leaves the invitation pending and in the set.
     */
    public void showInvitationDetails(final Task task) {
        final int res = MessageDialogs.showMessage(AppWindow.getShell(), "Team Sharing folder invitation", parent -> {
            final var container = new Composite(parent, SWT.NONE);
            container.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
            final var introLabel = new Label(container, SWT.WRAP);
            // Both labels span four grid columns and grab horizontal space, so the wrapped text
            // fills the dialog width.
            introLabel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());
            introLabel.setText(String.format(
                    "%s is inviting you to join the shared folder \"%s\" as %s.",
                    task.getCreator().getEmail(),
                    task.getFolderName(),
                    task.getRight().getInviteAction()));
            final var confirmLabel = new Label(container, SWT.WRAP);
            confirmLabel.setLayoutData(LayoutDataBuilder.create().span(4, 1).grab(true, false).build());
            confirmLabel.setText("Would you like to accept the invitation?");
            return container;
        }, 3, new String[]{"Accept Invitation", "Decline Invitation"}, 0);
        if (res == 0)
            acceptSharedFolderInvitation(task);
        else if (res == 1)
            declineSharedFolderInvitation(task);
    }

    /**
     * Sends the ids of every shown invitation in a single call. The callback treats a non-null
     * result as the hex ids that succeeded and null as a total failure.
     */
    public void acceptAllSharedFolderInvitations() {
        CompletableFuture.supplyAsync(() -> SharingApi.acceptInvitations(alreadyShownInvitations.stream()
                        .map(Task::getId)
                        .map(ObjectId::toHexString)
                        .toList()))
                .thenAccept(successes -> {
                    if (successes != null) {
                        // The size is read before removeFolderInvitations shrinks the set. For
                        // example, 5 shown and 4 returned gives success false: the 4 are removed
                        // and a partial-failure error appears.
                        final boolean success = alreadyShownInvitations.size() == successes.size();
                        removeFolderInvitations(successes);
                        SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                            if (!success) {
                                MessageDialogs.showError(AppWindow.getShell(),
                                        "Error accepting invitations",
                                        "Some invitations could not be accepted. Have they already been accepted or declined?");
                            } else {
                                NoticeManager.instance.showNotice(AppWindow.getShell(), NoticeType.SUCCESS,
                                        "You have successfully joined the shared folders.");
                            }
                        });
                        // The first flag is true on every folder-invitation call here and false on
                        // Quick Share ones. The last flag is true for the all-at-once actions and
                        // false for single items. The third flag is the outcome.
                        TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(true, ResourceType.UNKNOWN, success, true);
                    } else {
                        SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                            MessageDialogs.showError(AppWindow.getShell(),
                                    "Error accepting invitations",
                                    "An error occurred trying to accept the invitations. Please try again, and contact the support if this keeps happening.");
                        });
                        TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(true, ResourceType.UNKNOWN, false, true);
                    }
                });
    }

    /**
     * Mirror of acceptAllSharedFolderInvitations, except that full success shows no notice; only
     * failures are reported.
     */
    public void declineAllSharedFolderInvitations() {
        CompletableFuture.supplyAsync(() -> SharingApi.declineInvitations(alreadyShownInvitations.stream()
                        .map(Task::getId)
                        .map(ObjectId::toHexString)
                        .toList()))
                .thenAccept(successes -> {
                    if (successes != null) {
                        final boolean success = alreadyShownInvitations.size() == successes.size();
                        removeFolderInvitations(successes);
                        if (!success) {
                            SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> MessageDialogs.showError(
                                    AppWindow.getShell(),
                                    "Error declining invitations",
                                    "Some invitations could not be declined. Have they already been accepted or declined?"));
                        }
                        TelemetryLogger.INSTANCE.logQuickShareRejectInvite(true, ResourceType.UNKNOWN, success, true);
                    } else {
                        SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                            MessageDialogs.showError(AppWindow.getShell(),
                                    "Error declining invitations",
                                    "An error occurred trying to decline the invitations. Please try again, and contact the support if this keeps happening.");
                        });
                        TelemetryLogger.INSTANCE.logQuickShareRejectInvite(true, ResourceType.UNKNOWN, false, true);
                    }
                });
    }

    /**
     * The boolean from task.isUsedByTasks, computed off the UI thread, decides between the success
     * notice and the error. Either way, the task is then removed from the set on the display
     * thread.
     */
    public void acceptSharedFolderInvitation(final Task task) {
        CompletableFuture.supplyAsync(task::isUsedByTasks)
                .thenAccept(success -> {
                    SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                        if (success) {
                            NoticeManager.instance.showNotice(AppWindow.getShell(), NoticeType.SUCCESS,
                                    "You have successfully joined the shared folder " + task.getFolderName() + ".");
                        } else {
                            MessageDialogs.showError(
                                    AppWindow.getShell(),
                                    "Error accepting invitation",
                                    "The invitation could not be accepted. Has it already been accepted or declined?");
                        }
                        removeFolderInvitation(task);
                        TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(true, ResourceType.UNKNOWN, success, false);
                    });
                });
    }

    /**
     * Same shape, with task.isScheduled as the outcome. The task is removed whether or not the
     * decline succeeded.
     */
    public void declineSharedFolderInvitation(final Task task) {
        CompletableFuture.supplyAsync(task::isScheduled)
                .thenAccept(success -> {
                    SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                        if (!success) {
                            MessageDialogs.showError(AppWindow.getShell(),
                                    "Error declining invitation",
                                    "The invitation could not be declined. Has it already been accepted or declined?");
                        }
                        TelemetryLogger.INSTANCE.logQuickShareRejectInvite(true, ResourceType.UNKNOWN, success, false);
                        removeFolderInvitation(task);
                    });
                });
    }

    /**
     * Clears both sets and runs both listener groups even when the sets were already empty.
     * Notices already on screen are not closed here.
     */
    public void resetInvites() {
        alreadyShownQuickShares.clear();
        alreadyShownInvitations.clear();
        onQuickShareUpdate.forEach(Runnable::run);
        onFolderInvitationsUpdate.forEach(Runnable::run);
    }

    /**
     * add returning false means the task was shown before, so no second notice appears. The entry
     * is added on the calling thread before the notice is built on the display thread.
     */
    private void showFolderInvitationNotification(final Task task) {
        if (!alreadyShownInvitations.add(task))
            return;
        SwtUtils.asyncExecOnDisplay(() -> {
            final NoticeConfig config = new NoticeConfig(
                    NoticeType.INFO,
                    "Team Sharing folder invitation",
                    String.format(
                            "%s is inviting you to join the shared folder \"%s\" as %s.",
                            task.getCreator().getEmail(),
                            task.getFolderName(),
                            task.getRight().getInviteAction()),
                    "Review Invitation",
                    () -> SwtUtils.asyncExecOnDisplay(() -> showInvitationDetails(task)),
                    true);
            // nameUUIDFromBytes gives the same UUID for the same id bytes, so a task keeps one
            // stable notice id across fetches.
            NoticeManager.instance.showWithId(config, UUID.nameUUIDFromBytes(task.getId().toByteArray()));
        });
    }

    /**
     * A null future means the not-found error was already shown. The dialog result 0 accepts and
     * -1 declines; any other value leaves the request pending.
     */
    public void showQuickShareDetails(Message message) {
        final var future = fetchQuickShareContentIfMissing(message);
        if (future == null)
            return;
        future.thenAccept(filledMessage -> SwtUtils.asyncExecOnDisplay(() -> {
            if (filledMessage == null) {
                showErrorQuickShareNotFound();
                return;
            }
            final int choice = new ReceiveShareDialog(AppWindow.getShell(), filledMessage).open();
            if (choice == 0)
                acceptQuickShare(filledMessage);
            else if (choice == -1)
                declineQuickShare(filledMessage);
        }));
    }

    /**
     * Returns null only for a null message, after showing the error. Otherwise the future yields
     * the same message if its resource is already loaded, or a freshly previewed copy, which may
     * be null when the request no longer exists.
     */
    private CompletableFuture<Message> fetchQuickShareContentIfMissing(final Message message) {
        if (message == null) {
            showErrorQuickShareNotFound();
            return null;
        }
        final String messageId = message.getObjectId().toHexString();
        return CompletableFuture.supplyAsync(() -> {
            if (message.getResource() == null) {
                return SharingApi.previewQuickShare(messageId);
            }
            return message;
        });
    }

    /**
     * Batch decline of every shown Quick Share. success compares the set size before removal with
     * the number of ids returned.
     */
    public void declineAllQuickShareInvitations() {
        CompletableFuture.supplyAsync(() ->
                        SharingApi.rejectQuickShares(alreadyShownQuickShares.stream()
                                .map(ShareItem::getObjectId)
                                .map(ObjectId::toHexString)
                                .toList()))
                .thenAccept(successes -> {
                    if (successes != null) {
                        final boolean success = alreadyShownQuickShares.size() == successes.size();
                        removeQuickShares(successes);
                        SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                            if (!success) {
                                MessageDialogs.showError(AppWindow.getShell(),
                                        "Error declining Quick Share requests",
                                        "Some Quick Share requests could not be declined. Have they already been accepted or declined?");
                            }
                        });
                        TelemetryLogger.INSTANCE.logQuickShareRejectInvite(false, ResourceType.UNKNOWN, success, true);
                    } else {
                        SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                            MessageDialogs.showError(AppWindow.getShell(),
                                    "Error declining Quick Share requests",
                                    "An error occurred trying to decline the Quick Share requests. Please try again, and contact the support if this keeps happening.");
                        });
                        TelemetryLogger.INSTANCE.logQuickShareRejectInvite(false, ResourceType.UNKNOWN, false, true);
                    }
                });
    }

    /**
     * Saving runs first on the display thread because it may open a save dialog. If
     * storeQuickShare returns false, nothing else happens and the request stays in the set.
     */
    public void acceptQuickShare(final Message message) {
        SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
            if (!storeQuickShare(message))
                return;
            // message.reload runs off the UI thread, and a null result counts as failure. The
            // message is removed from the set in both cases.
            CompletableFuture.supplyAsync(message::reload)
                    .thenAccept(returnedMessage -> {
                        removeQuickShare(message);
                        SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                            if (returnedMessage == null) {
                                MessageDialogs.showError(AppWindow.getShell(),
                                        "Error accepting Quick Share request",
                                        "The Quick Share request could not be accepted. Has it already been accepted or declined?");
                            } else {
                                NoticeManager.instance.showNotice(AppWindow.getShell(), NoticeType.SUCCESS,
                                        "The resource has been successfully saved to your selected folder.");
                            }
                        });
                        TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(false, message.getType(), returnedMessage != null, false);
                    });
        });
    }

    /**
     * message.isSaved supplies the outcome. The request is removed from the set whether or not the
     * decline succeeded.
     */
    public void declineQuickShare(final Message message) {
        CompletableFuture.supplyAsync(message::isSaved)
                .thenAccept(success -> SwtUtils.asyncExecIfAlive(AppWindow.getShell(), () -> {
                    if (!success) {
                        MessageDialogs.showError(AppWindow.getShell(),
                                "Error declining Quick Share request",
                                "The Quick Share request could not be declined. Has it already been accepted or declined?");
                    }
                    removeQuickShare(message);
                    TelemetryLogger.INSTANCE.logQuickShareRejectInvite(false, message.getType(), success, false);
                }));
    }

    /**
     * join waits for any missing content before going on. The resource is cast according to the
     * message type: connections go to their managers, bookmarks go to the save-query dialog, and
     * any other type yields false.
     */
    private boolean storeQuickShare(Message message) {
        var future = fetchQuickShareContentIfMissing(message);
        if (future != null)
            message = future.join();
        if (message == null || message.getResource() == null)
            return false;
        return switch (message.getType()) {
            case MONGODB_CONNECTION -> ConnectionManager2.getInstance().storeConnection((Connection4) message.getResource());
            case SQL_CONNECTION -> SqlConnectionManager.getInstance().storeConnection((SqlConnection) message.getResource());
            case BOOKMARK -> {
                HistoryItem resource = (HistoryItem) message.getResource();
                yield SaveQueryDialog.showSaveDialog(
                        AppWindow.getShell(),
                        resource,
                        false,
                        ActionLocation.QUICKSHARE_ACCEPT,
                        TabType.MY_RESOURCES,
                        (message1, savedId) -> {},
                        resource.getTarget(),
                        false);
            }
            default -> false;
        };
    }

    private void showErrorQuickShareNotFound() {
        MessageDialogs.showError(AppWindow.getShell(),
                "Quick Share request not found",
                "The Quick Share request could not be found. Has it already been accepted or declined? Please also check your internet connection.");
    }

    private void showQuickShareNotification(final Message message) {
        // Same dedup as for folder notices. The notice action opens showQuickShareDetails, which
        // first loads the content if it is missing.
        if (!alreadyShownQuickShares.add(message))
            return;
        SwtUtils.asyncExecOnDisplay(() -> {
            final NoticeConfig config = new NoticeConfig(
                    NoticeType.INFO,
                    "Incoming Quick Share request",
                    String.format(
                            "%s would like to share the %s \"%s\" with you.",
                            message.getSender().getEmail(),
                            message.getType().getDescription(),
                            message.getName()),
                    "Review Quick Share",
                    () -> SwtUtils.asyncExecOnDisplay(() -> showQuickShareDetails(message)),
                    true);
            NoticeManager.instance.showWithId(config, UUID.nameUUIDFromBytes(message.getObjectId().toByteArray()));
        });
    }

    private NotificationHandler createNotificationHandler() {
        return new ShareEventListener(this);
    }
}
