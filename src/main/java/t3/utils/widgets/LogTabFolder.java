/*
 * A tab folder that expects to sit in a two-pane SashForm, its parent's parent. It paints a toggle
 * icon near the right end of its tab row. toggleWeights switches the sash between a collapsed
 * layout and the weights saved before collapsing. In the collapsed layout the second pane is just
 * tall enough for the folder's tabs and margins. computeToggleIcon derives the collapsed weight
 * the same way, so the drawn icon always matches the current state. Without a SashForm
 * grandparent, no paint, mouse or resize listener is added.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class LogTabFolder extends TabFolder2 {

	final private SashForm sashForm;
	/**
	 * Weights restored when leaving the collapsed state; starts at 70/30 and is replaced by the
	 * sash's current weights each time toggleWeights collapses it.
	 */
	private int[] savedWeights = {70, 30};
	
	Image collapseIcon;
	Image expandIcon;
	
	public LogTabFolder(Composite parent, boolean single) {
		super(parent, single);
		
		this.collapseIcon = IconRegistry2.getIcon(GuiIcon.CollapseUp);
		this.expandIcon = IconRegistry2.getIcon(GuiIcon.ExpandDown);
		
		Composite p = parent.getParent();
		// The sash is needed for every weight computation, so the listeners are only installed
		// once it has been found.
		if (p instanceof SashForm) {
			sashForm = (SashForm) p;
		} else {
			sashForm = null;
			return;
		}
		
		addPaintListener(e -> {
			
			IconSpec computeToggleIcon = computeToggleIcon();
			e.gc.drawImage(computeToggleIcon.getIcon(), computeToggleIcon.getWidth(), computeToggleIcon.getHeight());
		});
		
		addMouseListener(new IconClickAdapter(this));
		
		// The icon position is computed from the current bounds on each paint, so a resize must
		// repaint it.
		addListener(SWT.Resize, e -> {
			redraw();
		});
	}
	
	final IconSpec computeToggleIcon() {
		
		int gridMargin = 0;
		Layout layout = getParent().getLayout();
		if (layout instanceof GridLayout) {
			GridLayout grid = (GridLayout) layout;
			gridMargin = grid.marginTop + grid.marginBottom;
		}
		
		Rectangle r = getBounds();
		Control selection = getSelection().getControl();
		/* Space taken by the tab folder besides the selected control. */
		int margin = r.height - selection.getBounds().height + gridMargin;
		
		double a = margin;
		double b = sashForm.getBounds().height;
		
		// Weights are in thousandths of the sash height: a 30 px margin in a 600 px sash gives
		// percent 5.0 and weight 50, so collapsed weights are {950, 50}.
		double percent = a/b*100;
		// Exact integer equality: any other second weight, even one pixel off, counts as expanded.
		Image iconSelectActive = sashForm.getWeights()[1] == (int)(percent*10) 
				? collapseIcon : expandIcon;

		// The icon sits 30 px left of the folder's right edge and is centred in the tab row; a tab
		// height of 24 and icon height of 16 give r.y + 4.
		int iconXOffset = 30;
		int x = r.x + r.width-iconXOffset;
		int y = r.y+(getTabHeight()/2-iconSelectActive.getBounds().height/2);
		
		return new IconSpec(iconSelectActive, x, y);
	}
	
	final void toggleWeights() {
		
		int margin2 = 0;
		Layout layout = getParent().getLayout();
		if (layout instanceof GridLayout) {
			GridLayout grid = (GridLayout) layout;
			margin2 = grid.marginTop + grid.marginBottom;
		}
		Rectangle bounds = getBounds();
		Control selectionContents = getSelection().getControl();
		
		/* Space taken by the tab folder besides the selected control. */
		int margin = bounds.height - selectionContents.getBounds().height + margin2;
		
		double a1 = margin;
		double b1 = sashForm.getBounds().height;
		double percent = a1/b1*100;
		int[] weights = sashForm.getWeights();
		
		// Only a two-pane sash already at exactly the collapsed weight is restored; every other
		// state is saved and then collapsed.
		if (weights.length == 2 && weights[1] == (int)(percent*10) ) {
			
			/* Toggle to the saved state. */
			sashForm.setWeights(savedWeights);
		
		} else {
		
			/* Save the current state, so we can restore it with the
			 * next toggle. */
			
			savedWeights = weights;
			
			/* Calculate a new percentage, based on the control margin
			 * in the current state. */
			sashForm.setWeights(new int[] {
					1000-(int)(percent*10),
					(int)(percent*10)
			});
		}
		
		// Repaints so that computeToggleIcon picks the icon for the new weights.
		this.redraw();
	}
	
	@Override
	protected CTabFolderRenderer createRenderer(boolean single) {
		
		return new ExtraWidthTrim(this, this, single);
	}
}
