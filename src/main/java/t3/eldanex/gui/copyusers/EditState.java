package t3.eldanex.gui.copyusers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.role.Role;
import t3.utils.role.RoleEntry;

/** 
 * Stores information about a user that we need to remember, between edits in the results table.
 */
class EditState {
	/**
	 * Starts active with no name or selection overrides; empty Optionals mean the user has not
	 * touched that field yet.
	 */
	final Role user;
	private final List<ValidationError> errors;
	private final List<RoleEntry> roles;
	boolean active;
	/** The name that is created from this row. It may be a modification of the 'current' name. */
	Optional<String> nameValue;
	Optional<Boolean> noneSelected;
	Optional<Boolean> allSelected;
	final UsersTab tab;
	
	public EditState(UsersTab tab, Role user) {
		this.tab = tab;
		this.errors = new ArrayList<ValidationError>();
		this.roles = new ArrayList<RoleEntry>();
		this.active = true;
		this.nameValue = Optional.empty();
		this.noneSelected = Optional.empty();
		this.allSelected = Optional.empty();
		this.user = user;
	}
	
	public Role getUser() {
		return user;
	}
	
	public void addError(ValidationError error) {
		errors.add(error);
	}
	public void addRoles(List<RoleEntry> roles) {
		this.roles.addAll(roles);
	}
	
	/**
	 * Returns the live list, so callers' changes affect this state.
	 */
	public List<RoleEntry> getRoles() {
		return roles;
	}
	
	public boolean hasErrors() {
		return !errors.isEmpty();
	}
	public boolean hasDuplicateName() {
		// Errors may repeat, so this checks presence, not count.
		return errors.stream().anyMatch(e -> e == ValidationError.DUPLICATE_NAME);
	}
	public boolean hasNonExistingRole() {
		return errors.stream().anyMatch(e -> e == ValidationError.NON_EXISTING_ROLE);
	}
}
