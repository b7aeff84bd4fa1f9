/*
 * Holds a role's name, database, password, privilege entries and granted entries, plus a
 * DocumentField2. Privilege entries are kept free of duplicates using RoleEntry.matches(), which
 * compares name and database, while grants are appended without that check. collectDatabases() and
 * hasGrant() look through each grant's otherActions, the Privileges whose ResourceTargets name
 * databases and collections. Both copy() and clone() go through copyFrom().
 */
package t3.utils.role;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import app.utils.document.DocumentField2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class Role {
	private String name;
	private String password;
	private String database;
	private List<RoleEntry> privileges = new ArrayList<>();
	private List grants = new ArrayList();
	private DocumentField2 document = new DocumentField2();
	
	public Role() {
		this("", "");
	}

	public Role(String name) {
		this(name, "");
	}
	public Role(String name, String database) {
		this.name = name;
		this.database = database;
	}
	
	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<RoleEntry> getPrivileges() {
		return privileges;
	}
	public void setPrivileges(List privileges) {
		// The caller's list is copied, so later changes to it do not reach this role.
		this.privileges = new ArrayList<>(privileges);
	}

	public void addPrivilege(RoleEntry entry) {
		if(!containsPrivilege(entry)){
			// The entry itself is stored, not a copy, unlike in addPrivileges().
			privileges.add(entry);
		}
	}

	public void addPrivileges(List entries) {
		for (Object o : entries) {
			// Search in list.  If entry is found, don't add.  Otherwise, copy and add.
			RoleEntry entry = (RoleEntry) o;
			if (!containsPrivilege(entry)) {
				// Each added entry is a copy, so later edits to the source entries do not change
				// this role.
				RoleEntry copy = entry.copy();
				privileges.add(copy);
			}
		}
	}

	public boolean containsPrivilege(RoleEntry entry) {
		for (Object o : privileges) {
			RoleEntry re = (RoleEntry) o;
			if (re.matches(entry)) {
				return true;
			}
		}
		return false;
	}

	public void removePrivilege(RoleEntry entry) {
		int size = privileges.size();
		for (int i=0; i < size; i++) {
			RoleEntry toCheck = privileges.get(i);
			if (toCheck.matches(entry)) {
				// Only the first matching entry is removed, and the method returns at once, so the
				// cached size never goes stale.
				privileges.remove(i);
				return;
			}
		}
	}

	public void removePrivileges(List entries) {
		for (Object o : entries) {
			RoleEntry entry = (RoleEntry) o;
			removePrivilege(entry);
		}
	}

	public RoleEntry findPrivilege(String name, String database) {
		for(Object o : privileges) {
			RoleEntry entry = (RoleEntry) o;
			boolean match = entry.getName().equals(name);
			// An empty database narrows the match to the name alone; for example,
			// findPrivilege("read", "") returns the first entry named read, whatever its database.
			if (!database.isEmpty()) {
				match &= entry.getDatabase().equals(database);
			}
			if (match) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * @return  The current grant inheritance list.  May be modified directly.
	 */
	public List getGrants() {
		return grants;
	}
	public void setGrants(List grants) {
		this.grants = new ArrayList(grants);
	}
	public void addGrant(RoleEntry grant) {
		grants.add(grant);
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public DocumentField2 getDocument() {
		return document;
	}

	public void setDocument(DocumentField2 document) {
		this.document = document;
	}

	public void copyFrom(Role role) {
		this.database = role.database;
		this.name = role.name;
		this.password = role.password;
		this.privileges.clear();
		for (Object o : role.getPrivileges()) {
			RoleEntry re = (RoleEntry) o;
			this.privileges.add(re.copy());
		}
		this.grants.clear();
		for (Object o : role.getGrants()) {
			RoleEntry re = (RoleEntry) o;
			this.grants.add(re.copy());
		}
		// The document object is shared between both roles, while privileges and grants are copied
		// entry by entry.
		this.document = role.document;
	}

	public Role copy() {
		Role role = new Role();
		role.copyFrom(this);
		return role;
	}

	public String getDatabase() {
		return database;
	}

	public void collectDatabases(List dbNames) {
		// Look in grants for any specified databases
		for (Object o : grants) {
			RoleEntry entry = (RoleEntry) o;
			List otherActions = entry.getOtherActions();
			
			for (Object o2 : otherActions) {
				Privilege privilege = (Privilege) o2;
				ResourceTarget resource = privilege.getResource();
				String db = resource.getDatabase();
				// Null or empty databases, as on cluster or anyResource targets, are skipped, and
				// each database name is added only once.
				if (!Strings.isNullOrEmpty(db)) {
					// Add if non-empty and not already in list
					if (!dbNames.contains(db)) {
						dbNames.add(db);
					}
				}
			}
		}
	}

	public boolean hasGrant(String database, String collection) {
		for (Object o : grants) {
			RoleEntry entry = (RoleEntry) o;
			List otherActions = entry.getOtherActions();
			for (Object o2 : otherActions) {
				Privilege privilege = (Privilege) o2;
				ResourceTarget resource = privilege.getResource();
				// Both names must match exactly, so a target with an empty collection matches only
				// a call that passes "".
				if (resource.getDatabase().equals(database) && resource.getCollection().equals(collection)) {
					return true;				
				}
			}
		}
		return false;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * Name and Database both match
	 */
	public boolean matches(Role other) {
		// Compares the raw fields, not getName(), which would turn a null name into "".
		return (this.name.equals(other.name) && this.database.equals(other.database));
	}

	public static Image getIcon() {
		return IconRegistry2.getIcon(GuiIcon.UserColor);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}


}
