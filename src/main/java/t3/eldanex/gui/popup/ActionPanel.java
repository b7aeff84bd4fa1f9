package t3.eldanex.gui.popup;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

/**
 * The fixed-width column of sidebar tabs. While the sidebar is collapsed the surrounding area
 * draws no border, so the column draws its own.
 */
public class ActionPanel extends Composite {

	final Supplier collapsedSupplier;

	/**
	 * collapsedSupplier must return a Boolean telling whether the sidebar is collapsed.
	 */
	public ActionPanel(Composite parent, Supplier collapsedSupplier, int style) {
		super(parent, style);
		this.collapsedSupplier = collapsedSupplier;

		addPaintListener(event -> {
			// The supplier is asked on every paint, so a change shows after the next redraw; a
			// null or non-Boolean result throws here.
			if ((boolean) this.collapsedSupplier.get()) {
				// The system gray is passed as the fallback color.
				SwtUtils.drawBorder(event.gc, this,
					Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
					true, true, false, true);
			}
		});
	}
}
