package app.utils.connman;

import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

import app.connections.tree.SharedItemNode;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * The security column of the connection tree: the text of the column function, with a lock icon
 * for connections that authenticate.
 */
class AuthIconProvider extends FunctionLabelProvider {

	AuthIconProvider(ConnectionTreePanel owner, Function textFunction) {
		super(owner, textFunction);
	}

	@Override
	public Image getImage(Object element) {
		// Only non-selectable shared nodes get the lock. For others, the parent provider picks the
		// image.
		if (element instanceof SharedItemNode node && !node.isSelectable()) {
			String text = getText(element);
			// No text, empty text or the "None" display name means the connection does not
			// authenticate, so no lock is shown.
			if (text != null && !text.isEmpty() && !AuthMechanism.NONE.getDisplayName().equals(text)) {
				return IconRegistry2.getIcon(GuiIcon.ServerLock);
			}
		}
		return super.getImage(element);
	}
}
