package app.utils.connman;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * The icon of a MongoDB server, with a lock when its results are read-only.
 */
public final class ServerIcons {

	private ServerIcons() {
	}

	public static Image getServerIcon(boolean readOnly) {
		// Read-only gets the lock variant; both icons come from the shared registry.
		return IconRegistry2.getIcon(readOnly ? GuiIcon.ServerLock : GuiIcon.Server);
	}
}
