/*
 * Keeps a list of Roles and searches it by role name or by the privilege entries the roles hold.
 * collectResourceMap() summarises the privilege entries of all roles as a sorted map from entry
 * name to the sorted set of that entry's databases.
 */
package t3.utils.role;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class RoleList {
	protected List<Role> roles = new ArrayList<>();
	
	public void assignFrom(RoleList roles) {
		// The other object's backing list is taken over rather than copied, so from then on both
		// objects change together.
		this.roles = roles.roles;
	}

	public void add(Role role) {
		roles.add(role);
	}

	public List<Role> getRoles() {
		return roles;
	}

	public List<Role> findMatching(RoleEntry filter) {
		if (filter == null || filter.getName().isEmpty()) {
			// With no filter name, the backing list itself is returned, not a copy.
			return roles;
		}
		List found = new ArrayList();
		for (Object role : roles) {
			Role theRole = (Role) role;
			if (theRole.findPrivilege(filter.getName(), filter.getDatabase()) != null) {
				found.add(theRole);
			}
		}
		return found;
	}

	public Role findByName(String roleName) {
		for (Object role : roles) {
			Role theRole = (Role) role;
			if (Objects.equals(theRole.getName(), roleName)) {
				return theRole;
			}
		}
		return null;
	}

	public List findAllByName(String filter) {
		// The empty database makes findPrivilege() match on the entry name alone.
		return findMatching(new RoleEntry(filter, ""));
	}

	public boolean remove(Role role) {
		return roles.remove(role);
	}

	public SortedMap<String, SortedSet<String>> collectResourceMap() {
		SortedMap resourceMap = new TreeMap();
		
		for (Object rl : roles) {
			Role role = (Role) rl;
			List privileges = role.getPrivileges();
			for (Object r : privileges) {
				RoleEntry entry = (RoleEntry) r;
				
				SortedSet set = (SortedSet) resourceMap.get(entry.getName());
				if (set == null) {
					set = new TreeSet();
					resourceMap.put(entry.getName(), set);
				}
				
				// For example, entries read@test and read@admin give "read" -> {admin, test}, and
				// repeated databases collapse into one.
				set.add(entry.getDatabase());
			}
		}
		
		return resourceMap;
	}
}
