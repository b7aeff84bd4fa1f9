package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * A toggling ON/OFF button.
 */
public class ToggleSwitch extends Canvas {

	boolean rightAligned = false;

	// Control fields.
	private String onText = "ON";           // Text to display when ON.
	private String offText = "OFF";         // Text to display when OFF.
	private String text = "";

	private boolean rounded = true;         // Round knob and container when true, sharp angles when false;
	private Color borderColor = null;       // Color of the border surrounding the switch and the text, no border when null.
	private Color focusColor = null;        // Color of the highlight around the knob while hovered, none when null.

	/**
	 * System colors belong to the display and must not be disposed, so this one is not registered
	 * with disposeWith.
	 */
	private Color selectedTextColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
	/**
	 * Colors made by createColor are disposed along with this widget. Colors passed to the setters
	 * are only stored, and this widget never disposes them.
	 */
	private Color onColor = createColor(this, 107, 169, 112);
	private Color offTextColor;
	private Color offColor;
	private Color outlineColor = createColor(this, 96, 96, 96);
	private Color knobColor = createColor(this, 254, 254, 254);
	private Color knobBorderColor = createColor(this, 192, 192, 192);

	// Positioning / drawing fields.
	private int textGap = 5;
	/**
	 * The switch width comes from the wider of the two texts, so both halves are always the same
	 * size.
	 */
	private int paddingX = 5, paddingY = 0;
	private int cornerRadius = 3;
	/**
	 * During painting this holds the paint event's GC. computeSize opens its own GC only when this
	 * is null or already disposed.
	 */
	private GC gc;
	
	
	/**
	 * Listeners to 'selection' events.
	 */
	private final List selectionListeners;

	public ToggleSwitch(Composite parent, int style) {
		// DOUBLE_BUFFERED avoids flicker when the switch is redrawn on hover.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		// Prepare the colors used / the composite's properties.
		offTextColor = parent.getForeground();
		offColor = parent.getBackground();

		selectionListeners = new ArrayList();

		// Add paint & mouse listeners that do the actual drawing and responding.
		this.addPaintListener(new ToggleSwitchPaintListener(this));
		this.addMouseListener(new ToggleSwitchClickListener(this));

		// Highlight the knob while the mouse is over the switch.
		hovered = false; 
        this.addMouseTrackListener(new ToggleSwitchHoverListener(this));

	}

	boolean hovered;

	final void paint(PaintEvent e) {
		Rectangle bounds = this.getClientArea();
		// With an empty client area nothing is drawn, and gc keeps its previous value.
		if (bounds.width == 0 || bounds.height == 0) {
			return;
		}

		// gc has to be set before getSwitchSize, because that method measures the texts through
		// it.
		gc = e.gc;
		gc.setAntialias(SWT.ON);

		// Determine how big the switch should be based on the ON/OFF-text.
		Point switchSize = getSwitchSize();

		// Draw different parts of the switch.
		drawBackground(switchSize);
		drawText(switchSize);
		// The border is drawn last so that it sits on top of the switch and the text.
		if (borderColor != null) {
			drawBorder();
		}
	}

	private void drawBackground(Point switchSize) {
		// Draw the initial background.
		gc.setForeground(outlineColor);
		if (rounded) {
			// The switch is drawn 2 px in from the edge. computeSize adds 4 to the width and 6 to
			// the height to leave room for this.
			gc.drawRoundRectangle(2, 2, switchSize.x, switchSize.y, cornerRadius, cornerRadius);
		}
		else {
			gc.drawRectangle(2, 2, switchSize.x, switchSize.y);
		}

		// The background is split in two parts - the 'true' / ON part and the 'false' / OFF part.
		drawOnLabel(switchSize);
		drawOffLabel(switchSize);

		// Reset the clipping to the whole client area.
		gc.setClipping(getClientArea());

		// Draw the knob to select one part or another.
		drawKnob(switchSize);
	}

	private void drawOnLabel(Point switchSize) {
		// Fill the ON part on the left.
		gc.setForeground(onColor);
		gc.setBackground(onColor);
		// The whole rounded shape is filled, but the clip keeps only the left half. Example: width
		// 60 clips x 3..32, so the outer corners stay rounded and the middle edge stays straight.
		gc.setClipping(3, 3, switchSize.x / 2, switchSize.y - 1);
		if (rounded) {
			gc.fillRoundRectangle(2, 2, switchSize.x, switchSize.y, cornerRadius, cornerRadius);
		} else {
			gc.fillRectangle(2, 2, switchSize.x, switchSize.y);
		}

		// Draw the text over the filled part.
		gc.setForeground(selectedTextColor);
		Point onSize = gc.textExtent(onText);
		// Centers the text in the left half. Example: half 30, text 20 → x = (30 - 20) / 2 + 3 =
		// 8.
		gc.drawString(onText, (switchSize.x / 2 - onSize.x) / 2 + cornerRadius, (switchSize.y - onSize.y) / 2 + cornerRadius);
	}

	private void drawOffLabel(Point switchSize) {
		// Fill the OFF part on the right.
		gc.setForeground(offColor);
		gc.setBackground(offColor);
		gc.setClipping(switchSize.x / 2 + 3, 3, switchSize.x / 2, switchSize.y - 1);
		if (rounded) {
			gc.fillRoundRectangle(2, 2, switchSize.x, switchSize.y, cornerRadius, cornerRadius);
		} else {
			gc.fillRectangle(2, 2, switchSize.x, switchSize.y);
		}

		// Draw the text over the filled part.
		gc.setForeground(offTextColor);
		Point onSize = gc.textExtent(offText);
		// Same centering as the ON text, shifted right by half the switch width.
		gc.drawString(offText, switchSize.x / 2 + (switchSize.x / 2 - onSize.x) / 2 + cornerRadius, (switchSize.y - onSize.y) / 2 + cornerRadius);
	}

	private void drawKnob(Point switchSize) {
		// Make sure the knob's color is there.
		gc.setForeground(knobColor);
		gc.setBackground(knobBorderColor);
		// When rightAligned is true the knob covers the left (ON) half. Otherwise it covers the
		// right (OFF) half.
		if (rightAligned) {
			gc.fillRectangle(cornerRadius, cornerRadius, switchSize.x / 2, switchSize.y);
		} else {
			gc.fillRectangle(switchSize.x / 2, cornerRadius, switchSize.x / 2 + 2, switchSize.y - 1);
		}

		// Draw a border around the 'knob'.
		gc.setForeground(outlineColor);
		if (rightAligned) {
			gc.drawRoundRectangle(2, 2, switchSize.x / 2, switchSize.y, cornerRadius, cornerRadius);
		} else {
			gc.drawRoundRectangle(switchSize.x / 2, 2, switchSize.x / 2 + 2, switchSize.y, cornerRadius, cornerRadius);
		}

		// Highlight the 'knob' while hovered.
		if (focusColor != null && hovered) {
			gc.setForeground(focusColor);
			// The highlight is drawn 2 px wide. The width is reset to 1 afterwards because the
			// same GC goes on drawing.
			gc.setLineWidth(2);
			if (rightAligned) {
				gc.drawRoundRectangle(3, 3, switchSize.x / 2, switchSize.y - 1, 3, 3);
			} else {
				gc.drawRoundRectangle(switchSize.x / 2 + 1, 3, switchSize.x / 2, switchSize.y - 2, 3, 3);
			}
			gc.setLineWidth(1);
		}
	}

	private Point getSwitchSize() {
		// Make the switch big enough to hold both texts and then some
		// padding around the texts.
		final Point onSize = gc.stringExtent(onText);
		final Point offSize = gc.stringExtent(offText);

		// Example: ON 18 px, OFF 24 px, paddingX 5 → 24 * 2 + 10 = 58 px wide.
		final int width = Math.max(onSize.x, offSize.x) * 2 + 2 * paddingX;
		final int height = Math.max(onSize.y, offSize.y) + 2 * paddingY;

		return new Point(width, height);
	}

	private void drawText(Point switchSize) {
		// Make sure the default background / foreground are used.
		gc.setForeground(getForeground());
		gc.setBackground(getBackground());

		// Center the text in the widget's height.
		final int height = computeSize(0, 0, true).y;

		final int textHeight = gc.stringExtent(text).y;
		final int textY = (height - textHeight) / 2;

		// Draw the text next to the switch, with an indent defined by the
		// textGap.
		final int textX = 2 + switchSize.x + textGap;
		gc.drawString(text, textX, textY);
	}

	private void drawBorder() {
		if (borderColor == null) {
			return;
		}

		// Draw a straight border around the entire widget.
		gc.setForeground(borderColor);

		final Point size = computeSize(0, 0, false);
		if (rounded) {
			gc.drawRoundRectangle(0, 0, size.x - 2, size.y - 2, 3, 3);
		} else {
			gc.drawRectangle(0, 0, size.x - 2, size.y - 2);
		}
	}

	final boolean fireSelection(MouseEvent evt) {
		for (SelectionListener listener : (List<SelectionListener>) selectionListeners) {
			Event pojo = new Event();
			pojo.button = evt.button;
			pojo.display = getDisplay();
			pojo.item = null;
			pojo.widget = this;
			pojo.data = null;
			pojo.time = evt.time;
			pojo.x = evt.x;
			pojo.y = evt.y;

			SelectionEvent se = new SelectionEvent(pojo);
			listener.widgetSelected(se);
			if (!se.doit) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Register a listener to listen to 'SelectionEvent's.
	 *
	 * @param listener    The listener to subscribe to SelectionEvent's.
	 */
	public void addSelectionListener(SelectionListener listener) {
		this.checkWidget();
		// SWT.error throws here, so null is never added to the list.
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		this.selectionListeners.add(listener);
	}

	/**
	 * Clean up and remove a SelectionEvent listener.
	 *
	 * @param listener    The listener to listen to selection events.
	 */
	public void removeSelectionListener(SelectionListener listener) {
		this.checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		this.selectionListeners.remove(listener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		this.checkWidget();
		// Marks ownership. Only a GC created in this method is disposed; the paint event's GC is
		// left alone.
		boolean createGc = false;

		// Sometimes the GC is provided, sometimes it's not.
		if (this.gc == null || this.gc.isDisposed()) {
			this.gc = new GC(this);
			createGc = true;
		}

		final Point size = getSwitchSize();
		int x = size.x;
		int y = size.y;

		// Use the text's size to determine the width.
		// The 'height' is already determined by drawing the
		// switch itself.
		if (text != null && text.trim().length() > 0) {
			// Example: text 40 px with textGap 5 → 46 px added.
			x += gc.textExtent(text).x + textGap + 1;
		}

		// Add room around the switch.
		x += 4;
		y += 6;

		if (createGc) {
			// The field still refers to the disposed GC afterwards. The isDisposed check above
			// makes the next call create a fresh one.
			this.gc.dispose();
		}

		return new Point(x, y);
	}

	public boolean isRightAligned() {
		checkWidget();
		// The setter stores the negated value, so the getter negates it back.
		return !this.rightAligned;
	}

	public void setRightAligned(boolean rightAligned) {
		checkWidget();
		this.rightAligned = !rightAligned;
	}

	public String getOnText() {
		checkWidget();
		return this.onText;
	}

	public void setOnText(String onText) {
		checkWidget();
		this.onText = onText;
	}

	public String getOffText() {
		checkWidget();
		return this.offText;
	}

	public void setOffText(String offText) {
		checkWidget();
		this.offText = offText;
	}

	public String getText() {
		checkWidget();
		return this.text;
	}

	public void setText(String text) {
		checkWidget();
		this.text = text;
	}

	public boolean isRounded() {
		checkWidget();
		return this.rounded;
	}

	public void setRounded(boolean rounded) {
		checkWidget();
		this.rounded = rounded;
	}

	public Color getBorderColor() {
		checkWidget();
		return this.borderColor;
	}

	public void setBorderColor(Color borderColor) {
		checkWidget();
		this.borderColor = borderColor;
	}

	public Color getFocusColor() {
		checkWidget();
		return this.focusColor;
	}

	public void setFocusColor(Color focusColor) {
		checkWidget();
		this.focusColor = focusColor;
	}

	public Color getSelectedTextColor() {
		checkWidget();
		return this.selectedTextColor;
	}

	public void setSelectedTextColor(Color selectedTextColor) {
		checkWidget();
		this.selectedTextColor = selectedTextColor;
	}

	public Color getOnColor() {
		checkWidget();
		return this.onColor;
	}

	public void setOnColor(Color onColor) {
		checkWidget();
		this.onColor = onColor;
	}

	public Color getOffTextColor() {
		checkWidget();
		return this.offTextColor;
	}

	public void setOffTextColor(Color offTextColor) {
		checkWidget();
		this.offTextColor = offTextColor;
	}

	public Color getOffColor() {
		checkWidget();
		return this.offColor;
	}

	public void setOffColor(Color offColor) {
		checkWidget();
		this.offColor = offColor;
	}

	public Color getOutlineColor() {
		checkWidget();
		return this.outlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		checkWidget();
		this.outlineColor = outlineColor;
	}

	public Color getKnobColor() {
		checkWidget();
		return this.knobColor;
	}

	public void setKnobColor(Color knobColor) {
		checkWidget();
		this.knobColor = knobColor;
	}

	public Color getKnobBorderColor() {
		checkWidget();
		return this.knobBorderColor;
	}

	public void setKnobBorderColor(Color knobBorderColor) {
		checkWidget();
		this.knobBorderColor = knobBorderColor;
	}

	public int getTextGap() {
		checkWidget();
		return this.textGap;
	}

	public void setTextGap(int textGap) {
		checkWidget();
		this.textGap = textGap;
	}

	public Point getPaddingPoint() {
		checkWidget();
		return new Point(this.paddingX, this.paddingY);
	}

	public void setPaddingXY(int paddingX, int paddingY) {
		checkWidget();
		this.paddingX = paddingX;
		this.paddingY = paddingY;
	}

	public void setPaddingPoint(Point padding) {
		checkWidget();
		this.paddingX = padding.x;
		this.paddingY = padding.y;
	}

	public int getCornerRadius() {
		checkWidget();
		return this.cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		checkWidget();
		this.cornerRadius = cornerRadius;
	}

	/**
	 * The color lives until the owner is disposed. Disposing it earlier is tolerated, because
	 * disposeResource skips disposed resources.
	 */
	public static Color createColor(Control owner, int red, int green, int blue) {
		Color color = new Color(owner.getDisplay(), red, green, blue);
		disposeWith(owner, color);
		return color;
	}

	public static void disposeWith(Widget owner, Resource resource) {
		owner.addDisposeListener(new ResourceDisposeListener(resource));
	}

	/**
	 * Accepts null and already disposed resources, so a resource can be disposed twice without an
	 * error.
	 */
	public static void disposeResource(Resource resource) {
		if (resource != null && !resource.isDisposed()) {
			resource.dispose();
		}
	}

}
