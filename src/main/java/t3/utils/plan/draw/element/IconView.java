/*
 * Draws one image from ImageCache at its origin and, on each setIconPath, sizes itself to that
 * image's bounds. paint draws whatever image was last set.
 */
package t3.utils.plan.draw.element;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageCache;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.nodes.IconNodeBase;
import t3.utils.explain.ui.PlanView;
import t3.utils.explain.ui.PositionedFigure;

public class IconView extends IconNodeBase implements PlanView {

	private Image icon;

	public IconView(DiagramNode parent) {
		super(parent);
	}

	@Override
	public void paint(GC gc) {
		gc.drawImage(icon, 0, 0);
	}

	public void setIconPath(String iconPath) {
		// Width and height come from the cached image, so the view is exactly the size of the
		// icon.
		this.icon = ImageCache.getImage(iconPath);
		this.setWidth(icon.getBounds().width);
		this.setHeight(icon.getBounds().height);
	}

	@Override
	protected void layout(NodeState brush) {
		accept((PositionedFigure) brush);
	}


}
