/*
 * Base class for one settings page whose widgets are built lazily. getContent calls the subclass's
 * createContent the first time it is needed, and createContent is expected to assign content.
 * Subclasses register searchable controls with addItem under lowercase keys, each wrapped in a
 * ControlOverlay on the content. filterItems and clearFilter then switch those overlays' highlight
 * and redraw only the parents whose state changed. Helpers add spacers, vertical separators and a
 * "Requires restart" badge. needsRestart, getHelpInfo, onShow and onHide are overridable defaults.
 */
package t3.utils.gui.proxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.preferences.ControlOverlay;
import t3.utils.gui.theming.Theme;

public abstract class PreferenceSection {

    /**
     * Maps a lowercase search key to the Set of ControlOverlay objects registered under it.
     * Several controls may share one key.
     */
    protected final Map entriesByName = new HashMap();
    protected Composite parent;
    public Composite content;

    public PreferenceSection(final Composite paramParent) {
        content = null;
        parent = null;
        // Content stays null until the first getContent call builds it against this parent.
        parent = paramParent;
    }

    protected abstract void createContent(final Composite paramComposite);

    public Composite getContent() {
        // Builds the content only once. It returns null if the parent is null or disposed, or if
        // createContent did not assign content.
        if (content == null && !SwtUtils.isWidgetDisposedOrNull(parent)) {
            createContent(parent);
        }
        return content;
    }

    public boolean isContentNull() {
        return content == null;
    }

    protected abstract void refresh();

    public abstract void resetToDefaults();

    /**
     * Each entry falls into one of three cases. Empty text clears every highlight. A key
     * containing the lowercased text gets highlighted. Any other key gets un-highlighted. For
     * example, with keys "proxy host" and "timeout", the text "Proxy" highlights only the first
     * entry and returns true.
     */
    public boolean filterItems(final String text) {
        Set items = new LinkedHashSet();
        Set parents = new HashSet();
        for (Object o : entriesByName.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // Empty text is checked per entry, so it acts like clearFilter but still returns false
            // because nothing matches.
            if (text.isEmpty()) {
                for (Object overlay : (Set) e.getValue()) {
                    ControlOverlay controlOverlay = (ControlOverlay) overlay;

                    if (controlOverlay.isHighlighted()) {
                        controlOverlay.setHighlighted(false);
                        parents.add(controlOverlay.getControl().getParent());
                    }
                }
                continue;
            }

            // Keys were lowercased in addItem, so lowercasing the text makes the match
            // case-insensitive. It is a substring match, not a prefix match.
            if (((String) e.getKey()).contains(text.toLowerCase())) {
                for (Object o2 : (Set) e.getValue()) {
                    ControlOverlay overlay = (ControlOverlay) o2;

                    // Only overlays whose state actually changes add their parent, which keeps the
                    // later redraw list small.
                    if (!overlay.isHighlighted()) {
                        overlay.setHighlighted(true);
                        parents.add(overlay.getControl().getParent());
                    }
                }

                // items is used only to tell whether any key matched.
                items.addAll((Set) e.getValue());
                continue;
            }

            for (Object o2 : (Set) e.getValue()) {
                ControlOverlay overlay = (ControlOverlay) o2;

                if (overlay.isHighlighted()) {
                    overlay.setHighlighted(false);
                    parents.add(overlay.getControl().getParent());
                }
            }
        }

        // Redraws the parents of the changed controls so the overlay highlight change is painted.
        for (Control control : (Set<Control>) parents) {
            control.redraw();
        }

        // Also builds the content if it did not exist yet, then relayouts all descendants so
        // highlight changes affect the layout.
        var content = getContent();
        if (!SwtUtils.isWidgetDisposedOrNull(content)) {
            content.layout(true, true);
        }
        return !items.isEmpty();
    }

    public void addItem(final Supplier<Pair> filter) {
        // The supplier is called once and must return a pair of search label and control.
        Pair<String, Control> item = filter.get();
        String key = item.getKey().toLowerCase();
        Control control = item.getValue();

        // getContent must already return the content here. If addItem runs inside createContent
        // before content is assigned, getContent calls createContent again.
        var overlay = new ControlOverlay(control, getContent());
        // A repeated key adds the new overlay to the existing set rather than replacing it.
        if (entriesByName.containsKey(key)) {
            ((Set) entriesByName.get(key)).add(overlay);
        } else {
            Set s = new HashSet();
            s.add(overlay);
            entriesByName.put(key, s);
        }
    }

    /**
     * Removes the first overlay under the key whose control equals the given one. An unknown key
     * or control changes nothing.
     */
    public void removeItem(final Supplier<Pair> filter) {
        Pair<String, Control> item = filter.get();
        String key = item.getKey().toLowerCase();
        Control control = item.getValue();

        if (entriesByName.containsKey(key)) {
            Set overlays = (Set) entriesByName.get(key);

            var existingOverlay = overlays.stream()
                    .filter(o -> ((ControlOverlay) o).getControl().equals(control))
                    .findFirst()
                    .orElse(null);

            if (existingOverlay != null) {
                overlays.remove(existingOverlay);
            }

            // Drops keys with no overlays left, so filterItems never iterates empty sets.
            if (overlays.isEmpty()) {
                entriesByName.remove(key);
            }
        }
    }

    protected boolean needsRestart() {
        // Default: changes on this page take effect without a restart; subclasses override this.
        return false;
    }

    public NotificationAction getHelpInfo() {
        // Null means this page offers no help notification.
        return null;
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    /**
     * Adds a composite that grabs horizontal space and holds a separator, with 5-pixel margins
     * around it.
     */
    protected void addSpacer(Composite paramParent) {
        var composite = new Composite(paramParent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        composite.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false).build());

        SwtUtils.createSeparator(composite);
    }

    /**
     * Adds a composite that grabs vertical space and paints a one-pixel vertical line down its
     * middle.
     */
    protected void addSeparator(Composite paramParent) {
        var composite = new Composite(paramParent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        composite.setLayoutData(LayoutDataBuilder.create()
                .grab(false, true).alignment(SWT.FILL, SWT.FILL).build());

        composite.addPaintListener((paintEvent) -> {
            var area = composite.getBounds();
            paintEvent.gc.setAntialias(SWT.ON);
            paintEvent.gc.setLineStyle(SWT.LINE_SOLID);
            paintEvent.gc.setLineWidth(1);
            // Uses the theme's "smooth-border" color, or system gray when the theme has none.
            paintEvent.gc.setForeground(Theme.resolveColorFrom("smooth-border",
                    Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
            // The x coordinate is half the composite's width. For example, a width of 11 draws the
            // line at x = 5.
            paintEvent.gc.drawLine(area.width / 2, area.y, area.width / 2, area.height);
        });
    }

    /**
     * Turns off every highlight without searching and redraws only the parents of controls that
     * were highlighted.
     */
    public void clearFilter() {
        Set controls = new HashSet<Control>();
        Iterator i = entriesByName.entrySet().iterator();
        while (i.hasNext()) {
            for (Object o2 : (Set)((Map.Entry) i.next()).getValue()) {
                ControlOverlay o = (ControlOverlay) o2;

                if (o.isHighlighted()) {
                    o.setHighlighted(false);
                    controls.add(o.getControl().getParent());
                }
            }
        }

        for (Object o : controls) {
            ((Control) o).redraw();
        }
        // Like filterItems, this may build the content on first use before relayouting it.
        Composite content = getContent();
        if (!SwtUtils.isWidgetDisposedOrNull(content)) {
            content.layout(true, true);
        }
    }

    /**
     * Adds a centered "Requires restart" badge, drawn as a rounded pill in themed colors with a
     * slightly smaller font than the default label font.
     */
    protected void addRestartNotice(Composite paramPar) {
        var composite = new OwnedComposite(this, paramPar, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .marginSize(5, 5).build());

        composite.setLayoutData(LayoutDataBuilder.create()
                .grab(false, false)
                .alignment(SWT.CENTER, SWT.CENTER).build());

        final var label = new Label(composite, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.CENTER, SWT.CENTER).build());

        FontData[] labelFontData = label.getFont().getFontData();
        // The font is changed only when the platform reports font data; otherwise the label keeps
        // its default font.
        if (labelFontData.length > 0) {
            int newFontSize = labelFontData[0].getHeight();
            if (Platform2.isMac()) {
                // On macOS the size drops by 3 points, elsewhere by 1. For example, a 13-point
                // font becomes 10 on macOS and 12 elsewhere.
                newFontSize -= 3;
            } else {
                newFontSize -= 1;
            }
            Font newFont = new Font(Display.getDefault(), labelFontData[0].getName(),
                    newFontSize, SWT.NORMAL);
            // The SWT Font holds an operating-system resource, so it is disposed together with the
            // parent passed in.
            paramPar.addDisposeListener((disposeEvent) -> {
                newFont.dispose();
            });
            label.setFont(newFont);
        }
        label.setText("Requires restart");
        // Theme colors are used when defined; otherwise the badge falls back to light gray (225,
        // 225, 225) with dark gray (36, 36, 36) text.
        final var backgroundColor = Theme.resolveColorFrom("requires-restart-background", ColorUtil.rgb(225, 225, 225));
        final var foregroundColor = Theme.resolveColorFrom("requires-restart-foreground", ColorUtil.rgb(36, 36, 36));

        composite.addPaintListener((paintEvent) -> {
            var area = label.getBounds();
            paintEvent.gc.setAntialias(SWT.ON);
            paintEvent.gc.setBackground(backgroundColor);
            paintEvent.gc.setForeground(foregroundColor);
            paintEvent.gc.setFont(label.getFont());
            // The pill extends 4 pixels left and right and 2 pixels above and below the label
            // bounds, with 15-pixel corner arcs.
            paintEvent.gc.fillRoundRectangle(area.x - 4, area.y - 2, area.width + 8,
                    area.height + 4, 15, 15);
        });

        // The label gets the pill's background so its own rectangle does not show over the painted
        // pill.
        label.setBackground(backgroundColor);
        label.setForeground(foregroundColor);
    }
}
