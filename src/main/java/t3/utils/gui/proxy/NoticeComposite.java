/*
 * Draws a notice box as a two-column row: an icon on the left and a wrapping link on the right.
 * Its shape and colors come from the NotificationLevel given at construction. show and hide toggle
 * both visibility and GridData exclusion, then relayout the parent, so a hidden notice takes no
 * space. Callers can attach selection listeners to the link or replace its text.
 */
package t3.utils.gui.proxy;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;

public class NoticeComposite extends Composite {
    private final String text;
    private final NotificationLevel style;
    /**
     * Kept so listeners and later text changes reach the Link created in build.
     */
    private Link link;

    public NoticeComposite(final Composite parent, final String text, final NotificationLevel style) {
        super(parent, SWT.NONE);
        this.text = text;
        this.style = style;
        build();
    }

    private void build() {
        setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(2)
                .marginSize(5, 5).build());
        setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // Paints a filled rounded rectangle over the composite's full current size on each paint.
        // The fill and border use the level's colors.
        addPaintListener(paramEvent -> {
            final var point = this.getSize();
            paramEvent.gc.setLineStyle(SWT.LINE_SOLID);
            paramEvent.gc.setForeground(style.foregroundColor);
            paramEvent.gc.setBackground(style.backgroundColor);
            paramEvent.gc.fillRoundRectangle(0, 0, point.x, point.y, 5, 5);
            // Width and height are reduced by one so the one-pixel border lies inside the drawable
            // area rather than being clipped on the right and bottom.
            paramEvent.gc.drawRoundRectangle(0, 0, point.x - 1, point.y - 1, 5, 5);
        });

        var label = new Label(this, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).build());
        label.setImage(IconRegistry2.getIcon(style.icon));
        // The icon label gets the fill color so it blends with the painted box instead of showing
        // the composite's own background.
        label.setBackground(style.backgroundColor);

        link = new Link(this, SWT.WRAP);
        link.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        link.setForeground(style.textColor);
        link.setBackground(style.backgroundColor);

        // In dark theme the composite background becomes black, which shows only outside the
        // painted rounded rectangle, at its corners.
        if (ThemeSettings.instance.isDarkTheme()) {
            setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
        // Link renders any <a>...</a> segment in the text as clickable.
        link.setText(text);
    }

    /**
     * Returns the text given to the constructor, not any text later set through setLinkText,
     * paired with the Link widget.
     */
    public Pair getTextAndLink() {
        return new Pair(text, link);
    }

    /**
     * Add a link SelectionListener to this notice.
     */
    public void addLinkListener(SelectionListener paramListener) {
        link.addSelectionListener(paramListener);
    }

    public void setLinkText(String paramText) {
        link.setText(paramText);
    }

    public void show() {
        // Disposed, null or already visible notices are left alone, so repeated calls do nothing.
        if (SwtUtils.isWidgetDisposedOrNull(this) || isVisible()) {
            return;
        }

        setVisible(true);
        getParent().update();
        ((GridData) getLayoutData()).exclude = false;
        // Relayouts the parent and all its descendants so the surrounding controls move to make
        // room.
        getParent().layout(true, true);
    }

    public void hide() {
        if (SwtUtils.isWidgetDisposedOrNull(this) || !isVisible()) {
            return;
        }
        setVisible(false);
        ((GridData) getLayoutData()).exclude = true;
        getParent().layout(true, true);
    }
}
