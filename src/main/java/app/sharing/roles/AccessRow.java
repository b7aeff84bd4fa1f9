/*
 * Wraps a Collaborator as a row whose role can be changed without touching the collaborator. The
 * role starts as the collaborator's right, setWizard replaces only this row's value, and copy
 * builds a new Collaborator that has the original's identity and acceptance fields together with
 * the row's current role.
 */
package app.sharing.roles;

import app.model.AccessRole;
import app.model.Collaborator;
import app.utils.IconEntry;
import app.utils.TextUtils2;

/**
 * Collaborator row with an editable role
 */

public class AccessRow extends IconEntry {

	private AccessRole wizard;
	private Collaborator folder;

	public AccessRow(Collaborator folder) {
		super(null, null, null);
		this.folder = folder;
		this.wizard = folder.getRight();
	}

	public AccessRole getWizard() {
		return wizard;
	}

	public void setWizard(AccessRole wizard) {
		this.wizard = wizard;
	}

	public boolean isShared() {
		return folder.isAccepted();
	}

	@Override
	public String getLabel() {
		return TextUtils2.toStringOrEmpty(folder.getName());
	}

	@Override
	public String getHint() {
		return folder.getEmail();
	}

	public Collaborator copy() {
		Collaborator copy = new Collaborator();
		copy.setName(folder.getName());
		copy.setOriginalEmail(folder.getOriginalEmail());
		copy.setActualEmail(folder.getActualEmail());
		copy.setUserId(folder.getUserId());
		copy.setAccepted(folder.isAccepted());
		// The copy gets the edited role, not the collaborator's original right.
		copy.setRight(wizard);
		return copy;
	}
}
