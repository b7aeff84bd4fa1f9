package t3.utils.editor2;

import java.util.function.Function;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

/**
 * Shows a popup with the text the function gives for the offset under the mouse of a styled
 * text. The popup is hidden when the mouse leaves the text or is pressed.
 */
class HoverProvider {

	/**
	 * May be null or disposed; every use in this class checks for both first.
	 */
	Shell hoverPopup;

	private final StyledText widget;
	private final Function<Integer, String> infoAtOffset;

	HoverProvider(StyledText widget, int width, int height, Function<Integer, String> infoAtOffset) {
		this.widget = widget;
		this.infoAtOffset = infoAtOffset;

		// This listener gets the popup size; the second listener only hides the popup when the
		// mouse leaves.
		widget.addMouseTrackListener(new HoverTrackListener(this, widget, width, height));
		widget.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				hideHover();
			}
		});
		widget.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				hideHover();
			}
		});
		// A Shell is not a child of the text, so it would outlive the widget unless it is disposed
		// here.
		widget.addDisposeListener(e -> {
			if (!SwtUtils.isWidgetDisposedOrNull(hoverPopup)) {
				hoverPopup.dispose();
			}
		});
	}

	/**
	 * The text for the character under the point, or null when there is none.
	 */
	String getHoverInfo(Point point) {
		int offset = widget.getOffsetAtPoint(point);
		// SWT gives -1 when the point is not over a character.
		if (offset < 0) {
			return null;
		}
		return infoAtOffset.apply(offset);
	}

	void hideHover() {
		if (!SwtUtils.isWidgetDisposedOrNull(hoverPopup)) {
			// Hidden rather than disposed, so the same popup can be shown again.
			hoverPopup.setVisible(false);
		}
	}
}
