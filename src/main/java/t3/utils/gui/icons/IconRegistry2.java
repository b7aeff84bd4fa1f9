/*
 * Gives one shared, static access point to icons: each static lookup goes through INSTANCE to the
 * IconRegistry passed to setIconSet. Until a non-null set is given, every lookup builds a fresh
 * LightIconSet instead of reusing one.
 */
package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

public class IconRegistry2 {

	public static final IconRegistry2 INSTANCE = new IconRegistry2();

	private IconRegistry iconSet;

	private IconRegistry2() {
	}

	public void setIconSet(IconRegistry iconSet) {
		this.iconSet = iconSet;
	}

	public static Image getIcon(GuiIcon guiIcon) {
		// Lookups made without the flag ask for a persistent image.
		return getIcon(guiIcon, true);
	}

	public static Image getIcon(GuiIcon guiIcon, boolean persistent) {
		return INSTANCE.getIconSet().getImage(guiIcon, persistent);
	}

	public static Image getIconByName(String name) {
		return INSTANCE.getIconSet().loadImage(name, true);
	}

	public static String getIconPath(GuiIcon guiIcon) {
		return INSTANCE.getIconSet().getIconPath(guiIcon);
	}

	// falls back to a new light icon set when none has been set
	private IconRegistry getIconSet() {
		return iconSet != null ? iconSet : new LightIconSet();
	}

}
