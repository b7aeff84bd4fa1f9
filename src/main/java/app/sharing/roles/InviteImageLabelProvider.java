/*
 * Paints each invitation row as a fixed image followed by a fixed text; for other elements it
 * draws nothing.
 */
package app.sharing.roles;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

class InviteImageLabelProvider extends DelegatingStyledCellLabelProvider {

	final Image image;
	final String text;
	final InvitationTableViewer owner;

	InviteImageLabelProvider(InvitationTableViewer owner, IStyledLabelProvider labelProvider,
			Image image, String text) {
		super(labelProvider);
		this.owner = owner;
		this.image = image;
		this.text = text;
	}

	@Override
	protected void paint(Event event, Object element) {
		if (element instanceof InviteNode) {
			Rectangle check = image.getBounds();
			int x = event.x;
			// The same vertical offset centres the image and places the text, clamped at 0. The
			// text starts one pixel past the image, so a 16-pixel image puts it at event.x + 17.
			int y = Math.max(0, (event.height - check.height) / 2);
			event.gc.drawImage(image, x, event.y + y);
			event.gc.drawText(text, event.x + check.width + 1, event.y + y);
		}
	}

}
