/*
 * Names a role by name and database and holds its type, two lists of Privileges (actions and
 * otherActions) and child entries. matches() compares name and database, and it is the identity
 * used by containsChild(), addChildren(), removeChildren() and Role. copyTo() makes a deep copy in
 * which every Privilege is cloned and every child is copied recursively.
 */
package t3.utils.role;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class RoleEntry implements Cloneable {
	private String name;
	private String database;
	private RoleType roleType = RoleType.UNKNOWN;
	private List actions = new ArrayList();
	private List otherActions = new ArrayList();
	private List children = new ArrayList(0);
	/**
	 * Assigned only in copyTo(); a newly constructed entry starts with this list empty.
	 */
	private List childrenCopy = new ArrayList(0);
	
	public RoleEntry(String name, String database) {
		this.name = name;
		this.database = database;
	}

	public RoleEntry() {
		this("", "");
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}
	

	/**
	 * @return the roleType
	 */
	public RoleType getRoleType() {
		return roleType;
	}

	/**
	 * @param roleType the roleType to set
	 */
	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}



	public RoleEntry copy() {
		RoleEntry rle = new RoleEntry();
		copyTo(rle);
		return rle;
	}
	public void copyTo(RoleEntry rle) {
		try {
			rle.name = name;
			rle.database = database;
			rle.roleType = roleType;
			// Actions are stored as cloned Privileges, each with its own ResourceTarget and action
			// list, so editing the copy leaves this entry alone.
			rle.actions = new ArrayList(actions.size());
			for (Object o : actions) {
				Privilege p = (Privilege) o;
				rle.actions.add(p.clone());
			}
			rle.otherActions = new ArrayList(otherActions.size());
			for (Object o : otherActions) {
				Privilege p = (Privilege) o;
				rle.otherActions.add(p.clone());
			}
			// childrenCopy and children each receive their own copy of every child, so changing an
			// entry in one list does not show in the other.
			rle.childrenCopy = new ArrayList(childrenCopy.size());
			for (Object o : children) {
				RoleEntry ro = (RoleEntry) o;
				rle.childrenCopy.add(ro.copy());
			}
			rle.children = new ArrayList(children.size());
			for (Object o : children) {
				RoleEntry ro = (RoleEntry) o;
				rle.children.add(ro.copy());
			}
		} catch (CloneNotSupportedException e) {
			// Ignore, we already implemented clone()
		}		
	}
	
	public List<Privilege> getActions() {
		return actions;
	}

	public void setOtherActions(List actions) {
		// The given list is stored as it is, not copied.
		this.otherActions = actions;
	}

	/**
	 * @return the children
	 */
	public List<RoleEntry> getChildren() {
		return children;
	}
	
	public void addChildren(List children) {
		for (Object o : children) {
			RoleEntry ro = (RoleEntry) o;
			if (!this.containsChild(ro)) {
				// Children are added by reference, and a child whose name and database match an
				// existing child is skipped.
				this.children.add(ro);
			}
		}
		return;
	}

	public void removeChildren(List children) {
		for (Object o : children) {
			RoleEntry ro = (RoleEntry) o;
			for (int i=0; i < this.children.size(); i++) {
				if (((RoleEntry)this.children.get(i)).matches(ro)) {
					this.children.remove(i);
					// At most one child is removed for each entry in the argument, and breaking
					// out avoids walking over the shifted indexes.
					break;
				}				
			}
		}
		return;
	}

	/**
	 * Search the children for any RoleEntry that matches.
	 */
	public boolean containsChild(RoleEntry entry) {
		for (Object o : this.children) {
			RoleEntry re = (RoleEntry) o;
			if (re.matches(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies of the children, taken when this entry was filled by copyTo().
	 * 
	 * @return the childrenCopy
	 */
	public List<RoleEntry> getChildrenCopy() {
		return childrenCopy;
	}

	public List<Privilege> getOtherActions() {
		return otherActions;
	}
	
	public boolean matches(RoleEntry that) {
		if (that == null) {
			return false;
		}
		// A null argument never matches; otherwise both the name and the database must be equal.
		return (this.name.equals(that.name) && this.database.equals(that.database));		
	}

	public Image getImage() {
		switch (this.roleType) {
			case BUILTIN:	return IconRegistry2.getIcon(GuiIcon.Role);
			case USER:		return IconRegistry2.getIcon(GuiIcon.RoleCustom);
			// UNKNOWN falls through to here and shares the built-in icon, so only USER gets the
			// custom icon.
			default:		return IconRegistry2.getIcon(GuiIcon.Role);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
