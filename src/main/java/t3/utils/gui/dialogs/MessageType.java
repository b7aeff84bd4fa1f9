/*
 * Pairs each JFace MessageDialog kind with a matching SWT system icon constant. getImage returns
 * the display's system image for that constant, except that a warning on Linux uses the icon
 * registry's large warning image instead.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public enum MessageType {
    ERROR(MessageDialog.ERROR, SWT.ICON_ERROR),
    WARNING(MessageDialog.WARNING, SWT.ICON_WARNING),
    INFORMATION(MessageDialog.INFORMATION, SWT.ICON_INFORMATION);

    public final int id;
    public final int imageID;

    MessageType(int id, int imageID) {
        this.id = id;
        this.imageID = imageID;
    }

    Image getImage(Shell shell) {

        if (Platform2.isLinux() && imageID == SWT.ICON_WARNING) {
            return IconRegistry2.getIcon(GuiIcon.WarningBig);
        }

        return shell.getDisplay().getSystemImage(imageID);
    }
}
