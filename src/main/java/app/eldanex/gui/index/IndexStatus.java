package app.eldanex.gui.index;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Outcome kinds shown in the status panel, each tied to an icon loaded when the enum initialises.
 * IN_PROGRESS and INFO share the Info icon.
 */
public enum IndexStatus {

	SUCCESS(IconRegistry2.getIcon(GuiIcon.Tick)),
	FAILED(IconRegistry2.getIcon(GuiIcon.Warning)),
	IN_PROGRESS(IconRegistry2.getIcon(GuiIcon.Info)),
	INFO(IconRegistry2.getIcon(GuiIcon.Info));
	
	Image image;

	IndexStatus(Image image) {
		this.image = image;

	}
	
	public Image getIcon() {
		return image;
	}
}
