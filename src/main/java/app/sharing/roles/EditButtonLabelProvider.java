/*
 * Draws the editor's delete icon, centred, in cells whose row is both editable under the role
 * editing support and revocable. Other cells get nothing drawn, because paint never calls the
 * delegate's drawing.
 */
package app.sharing.roles;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * Centered icon drawing
 */

class EditButtonLabelProvider extends DelegatingStyledCellLabelProvider {

	final RoleEditingSupport editPolicy;
	/**
	 * A one-slot holder from the caller: the clipping of the first cell painted is stored here and
	 * reused for every later cell.
	 */
	final Rectangle[] clipping;
	final AccessListEditor editor;

	EditButtonLabelProvider(AccessListEditor editor,
			IStyledLabelProvider labelProvider, RoleEditingSupport editPolicy, Rectangle[] clipping) {
		super(labelProvider);
		this.editor = editor;
		this.editPolicy = editPolicy;
		this.clipping = clipping;
	}

	@Override
	protected void paint(Event event, Object element) {
		if (element instanceof AccessRow) {
			AccessRow node = (AccessRow) element;
			if (editPolicy.canEdit(element) && editor.canRevoke(node)) {
				Rectangle box = editor.deleteIcon.getBounds();
				// Centres the icon vertically, clamped at 0, so an icon taller than the row starts
				// at the top of the cell.
				int y = Math.max(0, (event.height - box.height) / 2);
				if (clipping[0] == null) {
					clipping[0] = event.gc.getClipping();
				}
				// With a 60-pixel clip and a 16-pixel icon, x = event.x + 30 - 8, which is 22
				// pixels in.
				int clippingCenter = clipping[0].width / 2;
				int x = event.x + clippingCenter - (box.width / 2);
				event.gc.drawImage(editor.deleteIcon, x, event.y + y);
			}
		}
	}
}
