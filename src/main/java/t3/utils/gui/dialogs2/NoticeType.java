/*
 * Kinds of notice, each bound to an icon looked up once when the enum initialises. INFO, SURVEY
 * and APP_UPDATE share the Info icon, and ERROR shows the Cancel icon.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public enum NoticeType {
	INFO(IconRegistry2.getIcon(GuiIcon.Info)),
	WARNING(IconRegistry2.getIcon(GuiIcon.Warning)),
	SUCCESS(IconRegistry2.getIcon(GuiIcon.Success)),
	ERROR(IconRegistry2.getIcon(GuiIcon.Cancel)),
	SURVEY(IconRegistry2.getIcon(GuiIcon.Info)),
	APP_UPDATE(IconRegistry2.getIcon(GuiIcon.Info));
	
	private final Image icon;
	
	
	NoticeType(Image icon) {
		this.icon = icon;
	}
	
	
	public Image getIcon() {
		return icon;
	}
}
