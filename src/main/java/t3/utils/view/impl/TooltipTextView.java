package t3.utils.view.impl;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.explain.model.Description;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.TextDescription;
import t3.utils.explain.model.WidgetHost;
import app.utils.gui.ValueEditorHost;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Basic implementation of a node which holds and displays multiline text content.
 */
public class TooltipTextView extends WidgetHost {

/**
 * The contents to be displayed and scrolled.
 */
private ContentAssistHelper styledView = null;

/**
 * Tooltip associated with the current text view if any exists.
 * It is used to display the description of the hovered node.
 */
private ValueEditorHost tooltip;

public TooltipTextView(Composite parent) {
	super(parent);
	// A null parent yields a host with no text control; setText on such an instance fails.
	if (parent == null) return;

	// initialize the viewed content
	styledView = new ContentAssistHelper(parent, 2048, LogLanguage.NO_LANGUAGE, 17);
	// resize the associated text to occupy the layout region
	styledView.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, true).build());
	
	// attach the hover listener to the text control
	styledView.getViewer().getControl().addMouseTrackListener(new HoverTrackListener(this));
}

/**
 * Sets the displayed text.
 */
public void setText(String text) {
	styledView.setText(text);
}

/**
 * Internal method for tooltip display.
 */
final void showTooltipAt(int atX, int atY) {
	// release any existing tooltip
	if (tooltip != null) tooltip.close();
	
	DiagramNode node = findRegionAt(atX, atY);
	if (node == null) return;
	
	Description d = node.getDescription();
	// Only nodes with a TextDescription get a tooltip; other descriptions and null are skipped.
	if (!(d instanceof TextDescription)) return;
	
	// initialize every time the editor area is hovered
	tooltip = new ValueEditorHost(
			styledView.toDisplay(atX + 5, atY + 10), styledView.getShell(),
			styledView, null, this::dispose, false, false,
			((TextDescription) d).getTitle()
		);
	// Offset by 5 and 10 pixels so the popup does not sit under the pointer.
	tooltip.setText(((TextDescription)d).getText());
	tooltip.setVisible(true);
}

/**
 * Finds the node displayed at the selected StyledText coordinates.
 *
 * @param atX horizontal StyledText coordinate to look at.
 * @param atY vertical StyledText coordinate to look at.
 * @return the object which is currently hovered if any.
 */
private DiagramNode findRegionAt(int atX, int atY) {
	StyledText text = styledView.getViewer().getTextWidget();
	int offset, y;
	try {
		// The 5 pixel shift left, clamped at 0, picks the character under the pointer's left side.
		offset = text.getOffsetAtLocation(new Point(Math.max(0, atX - 5), atY));
		y = text.getLineAtOffset(offset);
		// adjust the text offset accordingly
		for (int line = 0; line < y; line++) {
			// Turns the document offset into a column by subtracting each earlier line plus one
			// separator; e.g. offset 25 after lines of 10 and 12 chars gives column 1, assuming
			// single-character separators.
			offset -= text.getLine(line).length() + 1;
		}
	} catch (IllegalArgumentException e) {
		// Points outside any text make the widget throw; that counts as no node hovered.
		return null;
	}
	// find the capture region slot within the selected coordinates
	return getPresenter().getRootNodes().hitTest(
			getPresenter().getVisitor(), offset, y);
}

@Override
public void dispose() {
	// The reference is cleared even with no tooltip, so a second dispose is harmless.
	if (tooltip != null) tooltip.dispose();
	tooltip = null;
}

}
