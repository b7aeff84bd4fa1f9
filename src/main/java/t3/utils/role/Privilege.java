/*
 * Pairs a ResourceTarget with a raw list of actions and can produce a copy that shares neither of
 * them. clone() creates a new Privilege and fills it through copyTo(), and RoleEntry.copyTo()
 * relies on this for its deep copies.
 */
package t3.utils.role;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class Privilege implements Cloneable {
	protected ResourceTarget resource;
	protected List actions = new ArrayList();
	

	public Privilege() {
		// When no target is given, the resource has an empty database and an empty collection.
		resource = ResourceTarget.of("", "");
	}

	public Privilege(ResourceTarget target) {
		this.resource = target;
	}

	/**
	 * @return the resource
	 */
	public ResourceTarget getResource() {
		return resource;
	}
	/**
	 * @param resource the resource to set
	 */
	public void setResource(ResourceTarget resource) {
		this.resource = resource;
	}
	/**
	 * @return the actions
	 */
	public List getActions() {
		return actions;
	}
	/**
	 * @param actions the actions to set
	 */
	public void setActions(List actions) {
		this.actions = actions;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Privilege p = new Privilege();
		copyTo(p);
		return p;
	}
	
	public void copyTo(Privilege privilege) {
		try {
			privilege.resource = (ResourceTarget) resource.clone();
		} catch (CloneNotSupportedException e) {
			// Ignore, we already implemented clone()
		}
		// A new list is built, so adding to or removing from the copy leaves this list alone, but
		// the action elements themselves are the same objects.
		privilege.actions = new ArrayList(actions);
	}
	
	public static Image getIcon() {
		return IconRegistry2.getIcon(GuiIcon.Privilege);
	}
}
