/*
 * Shows an invitation Task as an icon entry, labelled with the folder name and the invite action
 * of its right, with the creator's email as the hint.
 */
package app.sharing.roles;

import app.model.Task;
import app.utils.IconEntry;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class InviteNode extends IconEntry {

	private final Task invite;

	public InviteNode(Task invite) {
		super(
				IconRegistry2.getIcon(GuiIcon.TeamSharingFolderBig),
				String.format("%s, as %s", invite.getFolderName(), invite.getRight().getInviteAction()),
				"by: " + invite.getCreator().getEmail());
		this.invite = invite;
	}

	public Task getInvite() {
		return invite;
	}

}
