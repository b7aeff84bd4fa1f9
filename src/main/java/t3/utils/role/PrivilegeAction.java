package t3.utils.role;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.swt.graphics.Image;

import app.utils.CollectionProvider;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * One privilege action (e.g. "find", "insert") with its description. Two actions are equal when
 * their names are, so a privilege's action list can be searched with a new instance.
 */
public class PrivilegeAction implements CollectionProvider {
	/**
	 * Not checked for null. Two actions with null names are equal, and toString then returns null.
	 */
	private final String name;
	private String description = "";

	public PrivilegeAction(String name) {
		this.name = name;
	}

	public PrivilegeAction(String name, String description) {
		this.name = name;
		setDescription(description);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// Null is stored as "", so getItems never holds a null description.
		this.description = description == null ? "" : description;
	}

	/**
	 * The words the action tables are filtered by: the name and the description.
	 */
	@Override
	public Collection getItems() {
		return Arrays.asList(name, description);
	}

	public static Image getIcon() {
		return IconRegistry2.getIcon(GuiIcon.Lightning);
	}

	@Override
	public boolean equals(Object o) {
		// The description is ignored, so actions with the same name and different descriptions are
		// equal. Using instanceof lets subclasses compare equal too.
		return o instanceof PrivilegeAction && Objects.equals(name, ((PrivilegeAction) o).name);
	}

	@Override
	public int hashCode() {
		// Hashes the name only, matching equals.
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
