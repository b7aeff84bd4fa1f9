package app.utils;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A panel with a flat tree of {@link IconEntry} rows. The first column ("type") shows each
 * entry's icon and label, with the padding the subclass sets; subclasses add more columns to the
 * same viewer and layout.
 */
public class TreeTypePanel extends Composite {

	protected final TreeColumnLayout columnLayout;
	protected final TreeViewer treeViewer;
	protected final TreeViewerColumn typeColumn;

	/** Space left and right of the text, in pixels. */
	protected int textPaddingX = 0;
	/** Space above and below the text, in pixels. */
	protected int textPaddingY = 0;
	/** Distance of the icon from the top of the row, in pixels. */
	protected int iconOffsetY = 0;

	public TreeTypePanel(Composite parent) {
		super(parent, SWT.NONE);
		columnLayout = new TreeColumnLayout();
		setLayout(columnLayout);

		treeViewer = new TreeViewer(this, SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.getTree().setLinesVisible(false);
		treeViewer.setContentProvider(new NoChildTreeProvider(this));

		typeColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		typeColumn.getColumn().setText("Name");
		// With weight 1, this column takes all the spare width until subclasses add weighted
		// columns, which then share it by weight.
		columnLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
		typeColumn.setLabelProvider(new TypeLabelProvider());
	}

	public TreeViewer getViewer() {
		return treeViewer;
	}

	/** Text colour of an entry's row; null keeps the tree's colour. */
	protected Color getItemForeground(Object element) {
		return null;
	}

	/** Text colour of an entry's row while it is selected; null keeps the tree's colour. */
	protected Color getSelectedForeground(Object element) {
		return null;
	}

	/** Font of an entry's label; null keeps the tree's font. */
	protected Font getItemFont(Object element) {
		return null;
	}

	/** Draws an entry's icon followed by its label, honouring the panel's paddings. */
	private final class TypeLabelProvider extends OwnerDrawLabelProvider {

		@Override
		protected void measure(Event event, Object element) {
			if (!(element instanceof IconEntry entry)) return;
			// The font is set before measuring so that the extent matches the text paint draws;
			// otherwise the GC's current font would be measured.
			Font font = getItemFont(element);
			if (font != null) {
				event.gc.setFont(font);
			}
			Point extent = event.gc.textExtent(entry.getLabel() == null ? "" : entry.getLabel());
			Image icon = entry.getIcon();
			// With an icon, one padding gap follows it; without one, neither the icon nor the gap
			// takes room.
			int iconWidth = icon == null ? 0 : icon.getBounds().width + textPaddingX;
			int iconHeight = icon == null ? 0 : icon.getBounds().height + 2 * iconOffsetY;
			// For example, a 16x16 icon, text 40x15, textPaddingX 4, textPaddingY 2 and
			// iconOffsetY 1 give width 20 + 40 + 8 = 68 and height max(19, 18) = 19.
			event.width = iconWidth + extent.x + 2 * textPaddingX;
			event.height = Math.max(extent.y + 2 * textPaddingY, iconHeight);
		}

		@Override
		protected void paint(Event event, Object element) {
			// Elements that are not IconEntry rows are left unpainted by this provider.
			if (!(element instanceof IconEntry entry)) return;
			Rectangle bounds = event.getBounds();
			int x = bounds.x + textPaddingX;
			Image icon = entry.getIcon();
			if (icon != null) {
				event.gc.drawImage(icon, x, bounds.y + iconOffsetY);
				x += icon.getBounds().width + textPaddingX;
			}
			String label = entry.getLabel() == null ? "" : entry.getLabel();
			GC gc = event.gc;
			Font font = getItemFont(element);
			if (font != null) {
				gc.setFont(font);
			}
			// The selected colour applies only while event.detail has SWT.SELECTED; a null colour
			// leaves the GC's colour as it is.
			Color foreground = (event.detail & SWT.SELECTED) != 0 ? getSelectedForeground(element)
					: getItemForeground(element);
			if (foreground != null) {
				gc.setForeground(foreground);
			}
			Point extent = gc.textExtent(label);
			// The text is centred vertically but never sits closer to the top than textPaddingY.
			// The final true draws it transparent over the row background.
			event.gc.drawText(label, x, bounds.y + Math.max(textPaddingY, (bounds.height - extent.y) / 2), true);
		}

		@Override
		public String getToolTipText(Object element) {
			return element instanceof IconEntry entry ? entry.getHint() : null;
		}
	}
}
