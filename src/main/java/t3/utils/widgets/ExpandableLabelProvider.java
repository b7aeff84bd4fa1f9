/*
 * Paints cells of TreeNode elements itself and leaves cells of any other element blank. The text
 * comes from the delegate label provider built in the constructor, through getStyledText, and is
 * drawn as plain text. An expand icon is then drawn at the right edge of the clip area. The text
 * colour and the icon change when the subclass's isEnabled returns false for the element.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.connections.tree.TreeNode;
import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.treeview.DelegatingLabelProvider;

public abstract class ExpandableLabelProvider 
		extends DelegatingStyledCellLabelProvider {
	
	final Image expandIcon = IconRegistry2.getIcon(GuiIcon.ExpandDown);
	final Image expandDisabledIcon = IconRegistry2.getIcon(GuiIcon.ExpandDownDisabled);
	
	public ExpandableLabelProvider() {
		super(new DelegatingLabelProvider(new ColumnLabelProvider()));
	}
	
	/**
	 * Called once per painted cell; its answer picks both the text colour and which of the two
	 * icons is drawn.
	 */
	protected abstract boolean isEnabled(Object element);

	@Override
	protected void paint(Event event, Object element) {
		
		if (element instanceof TreeNode) {
			drawItem(event, element);
		}
	}
	
	private void drawItem(Event event, Object element) {
		
		int spacing = 0;
	
		if (Platform2.isLinux()) {
			/* Reduce the spacing between icon and label a little. */
			spacing = -SwtUtils.scaleX(1);
		} else {
			spacing = SwtUtils.scaleX(3);
		}
		
		String text = getStyledText(element).getString();
		Rectangle bound = expandIcon.getBounds();
		// Shared vertical offset for text and icon, centring the icon in the row: a 24 px row with
		// a 16 px icon gives 4, and an icon taller than the row gives 0.
		int y = Math.max(0, (event.height - bound.height )/2);
		boolean enabled = isEnabled(element);
		
		// The foreground is set on the event's own GC, so it colours the drawText call below; a
		// theme colour is used when resolvable, else the system colour.
		if (!enabled) {
			GC gc = event.gc;
			Display display = Display.getDefault();
			gc.setForeground(Theme.resolveColorFrom("text-table-disabled", display.getSystemColor(15)));
		}
		
		event.gc.drawText(text, event.x + spacing, event.y + y, true);
		Rectangle boundingRect = event.gc.getClipping();
		int width = boundingRect.width;
		// Right-aligns the icon in the clip area: event.x 10, clip width 200, icon width 16 gives
		// 194.
		int imgX = event.x+(width - bound.width);
		int imgY = event.y+y;
		event.gc.drawImage(
				enabled ? expandIcon : expandDisabledIcon, 
						imgX, imgY);
	}
}
