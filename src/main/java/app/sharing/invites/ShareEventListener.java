/*
 * Routes sharing notifications either to InvitationManager or to on-screen info notices. A connect
 * refreshes both pending folder invitations and quick shares. NEW events fetch the single item and
 * notify, and DELETED events remove it by id. Acceptances and quick-share expiry change no
 * controller state and only queue a NoticeManager notice through SwtUtils.asyncExecOnDisplay.
 */
package app.sharing.invites;

import app.notification.ConnectedNotification;
import app.notification.InvitationAcceptedNotification;
import app.notification.NotificationHandler;
import app.notification.QuickShareAcceptedNotification;
import app.notification.QuickShareNotification;
import app.notification.SharingConfig;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.widgets.SwtUtils;

class ShareEventListener
implements NotificationHandler
{

	/**
	 * All fetch and delete work is delegated to this manager. The listener itself holds no other
	 * state.
	 */
	final InvitationManager controller;

	ShareEventListener(InvitationManager controller)
	{
		this.controller = controller;
	}


	@Override
	public void onConnected(ConnectedNotification event)
	{
		// Both kinds of pending items are fetched on every connection event, not only on the first
		// one.
		controller.retrieveInvitationsAndNotify();
		controller.retrieveQuickSharesAndNotify();
	}


	@Override
	public void onInvitation(SharingConfig event)
	{
		switch (event.getType())
		{
			case NEW:
				// A new invitation is looked up by its folder label, whereas a deletion is matched
				// by the event id.
				controller.retrieveInvitationAndNotify(event.getFolderLabel());
				break;
			case DELETED:
				controller.deleteFolderInvitation(event.getId());
				break;
			// Event types other than NEW and DELETED are ignored.
			default:
				break;
		}
	}


	@Override
	public void onInvitationAccepted(InvitationAcceptedNotification event)
	{
		
		// The notice text combines the invited user's email with the folder name, and the UI work
		// is deferred through asyncExecOnDisplay.
		SwtUtils.asyncExecOnDisplay(() ->
			NoticeManager.instance.show(
				new NoticeConfig(NoticeType.INFO, "Folder invitation accepted",
					event.getInvited().getEmail()
					+ " accepted the folder invitation to the shared folder \""
					+ event.getFolderName()
					+ "\".")));
	}


	@Override
	public void onQuickShare(QuickShareNotification event)
	{
		switch (event.getType())
		{
			case NEW:
				// A new quick share is fetched as a preview by resource id, while deletion below
				// uses the event's own id.
				controller.retrieveQuickSharePreviewAndNotify(event.getResourceId());
				break;

			case DELETED:
				controller.deleteQuickShareContainer(event.getId());
				break;

			// Expiry removes nothing through the controller. It only tells the user, with the
			// sender's email and the resource name.
			case EXPIRED:
				SwtUtils.asyncExecOnDisplay(() ->
					NoticeManager.instance.show(
						new NoticeConfig(NoticeType.INFO, "Quick Share expired",
							"The Quick Share request from " + event.getSender().getEmail()
							+ " for resource \"" + event.getResourceName() + "\" expired.")));
				break;

			default:
				break;
		}
	}


	@Override
	public void onQuickShareAccepted(QuickShareAcceptedNotification event)
	{
		// Shows an info notice with the accepting user's email and the resource name.
		SwtUtils.asyncExecOnDisplay(() ->
			NoticeManager.instance.show(
				new NoticeConfig(NoticeType.INFO, "Quick Share accepted", 
					event.getUser().getEmail()
					+ " accepted the Quick Share request for the resource \""
					+ event.getResourceName() + "\".")));
	}

}
